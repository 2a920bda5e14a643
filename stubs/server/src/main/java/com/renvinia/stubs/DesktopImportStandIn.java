/*
 * Stand-in for the desktop program's export to the phone over Wi-Fi (the app's Maintenance › "Old Import"),
 * for runs and tests on this machine. It connects to 127.0.0.1 only, at the port the phone's import screen
 * listens on (the screen shows it, and BonjourService advertises it with mDNS; this JDK-only stand-in does
 * not browse for it). It zips a data file (default data/import.xml: the root gameinfo with the lookup lists,
 * each <LIST><ITEM><id/><displayname/><sortname/></ITEM></LIST>, then gamelist/game, lookups referred to by
 * id) into one entry of the app's import zip (clzgamesdata.zip) and sends the zip over one TCP connection,
 * then closes its output. The phone answers one line: "OK N" (N items imported) or "ERROR message".
 */
package com.renvinia.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Pushes an import zip to the phone; see the comment at the top of this file. */
public final class DesktopImportStandIn {
	private DesktopImportStandIn() {
	}

	/** Sends the zip made from the data file and returns the phone's answer. */
	public static String push(int port, Path dataFile) throws IOException {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("clzgamesdata.xml"));
			out.write(Files.readAllBytes(dataFile));
			out.closeEntry();
		}
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.getOutputStream().write(zip.toByteArray());
			socket.shutdownOutput();
			return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		}
	}

	/** Arguments: port [data file (default data/import.xml under the working folder, else stubs/server/data/import.xml)]. */
	public static void main(String[] args) throws IOException {
		Path data = Path.of(args.length > 1 ? args[1] : "data/import.xml");
		if (args.length < 2 && !Files.exists(data)) {
			data = Path.of("stubs/server/data/import.xml");
		}
		System.out.println(push(Integer.parseInt(args[0]), data));
	}
}
