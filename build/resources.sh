#!/usr/bin/env bash
# Build step run by Maven at generate-sources (see pom.xml):
#  1. the classes of each AAR go to target/classes (for javac and the tests) and to
#     target/aar-classes.jar (for Kotlin);
#  2. Debian's aapt makes R (com.renvinia, com.renvinia.android and each AAR package) and the
#     resource package target/app.ap_ from src/main/res and the AARs' res;
#  3. the sources of src/main/java that compile are copied to target/app-src, less those that
#     build/excluded-sources.txt names (see the README);
#  4. Robolectric's test_config.properties points at the manifest and the .ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=${1:-$base/target}
excluded=${2:-$base/build/excluded-sources.txt}
fw=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$t/classes" "$t/aar-classes"
for f in "$t"/aar-files/*.aar; do   # copied there by maven-dependency-plugin
  d=$t/aar/$(basename "$f" .aar)
  if [ ! -f "$d/.classes" ]; then
    mkdir -p "$d" && unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$t/aar-classes" && unzip -qo "$j" 'META-INF/*.kotlin_module' -d "$t/aar-classes" 2>/dev/null || true
    done
    rm -f "$t/aar-classes.jar"
    touch "$d/.classes"
  fi
done
# javac and the tests take the AARs' classes from target/classes, Kotlin from one jar (see pom.xml).
# FlexibleAdapter 5.1.0 is served built for Java 21 (class file 65) though it uses nothing past
# Java 8: its class files are marked as Java 17's (61) so that they load on this build's Java.
[ -f "$t/aar-classes.jar" ] || python3 - "$t/aar-classes" <<'PY'
import pathlib, sys
for f in pathlib.Path(sys.argv[1]).rglob('*.class'):
    b = bytearray(f.read_bytes())
    if int.from_bytes(b[6:8], 'big') > 61:
        b[6:8] = (61).to_bytes(2, 'big')
        f.write_bytes(b)
PY
[ -f "$t/aar-classes.jar" ] || { cp -r "$t/aar-classes/." "$t/classes/" && (cd "$t/aar-classes" && zip -qr "$t/aar-classes.jar" .); }
res_args=()
pkgs=()
for d in "$t"/aar/*/; do
  d=${d%/}
  if grep -rqs '<id ' "$d/res/values"; then   # aapt can't read an <id> tag: make it an <item type="id">
    sed -i 's|<id \(name="[^"]*"\)[^>]*/>|<item type="id" \1/>|g' "$d"/res/values/*.xml
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$pkg")
  fi
done
extra=$(IFS=:; echo "com.renvinia.android:${pkgs[*]}")

rm -rf "$t/generated-sources/r"
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$fw" -J "$t/generated-sources/r" --custom-package com.renvinia --extra-packages "$extra" \
  -F "$t/app.ap_"
# the first commit ships the R of lifecycle-runtime and of the games package by hand
rm -rf "$t/generated-sources/r/androidx/lifecycle/runtime" "$t/generated-sources/r/com/renvinia/javamobile"

rm -rf "$t/app-src"
mkdir -p "$t/app-src"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) \
  | { grep -vxF -f <(grep -v '^#' "$excluded" | sed '/^$/d') || true; } \
  | (cd src/main/java && xargs -r cp --parents -t "$t/app-src")

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_custom_package=com.renvinia
PROPS
