/*
 * Splits one boolean database column into two folders, showing false as "Game" with sort key "a"
 * and true as "Hardware" with sort key "b".
 */
package com.renvinia.android.folder;

public class GameHardwareFolder extends DBFieldBooleanFolder {

	public GameHardwareFolder(String folderName, String sortName, String dbColumnName) {
		super(folderName, sortName, dbColumnName);
	}
	
	@Override
	protected String falseDisplayName() {
		return "Game";
	}
	
	@Override
	protected String falseSortName() {
		return "a";
	}
	
	@Override
	protected String trueDisplayName() {
		return "Hardware";
	}
	
	@Override
	protected String trueSortName() {
		return "b";
	}
}
