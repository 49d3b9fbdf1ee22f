package unnamed;

final class MenuLoader implements Runnable {
	/**
	 * MenuLoader parses menu structures received from the server and hands them
	 * to the control screen. The number of menus is at index 4, after which each
	 * menu is encoded as follows:
	 * 1 char signature of value 88 ('X') which indicates this item
	 * 1 char of menu type, 0 for the main menu or 1 for a submenu
	 * 2 chars submenu index, only present for submenus
	 * the zero-terminated title, which must be shorter than 100 chars
	 * 2 chars item count, followed by the items
	 * 1 char 'Y' if another menu follows
	 */
	private ControlScreen screen;
	private char[] data;
	
	MenuLoader(ControlScreen aController, char[] someData) {
		data = someData;
		screen = aController;
	}

	public final void run() {
		// The count is a single char at offset 4. Offsets 0 to 3 are skipped.
		int idx = 0, pos = 4, maxLen = 0;
		if(data == null || data.length <= pos) {
			return;
		}
		char count = data[pos];
		String aTitle;
		char aType;
		// Index of submenu
		int subIndex = 0;
		TreeNode[] items;
		pos++;
		// Any bounds failure returns at once. Menus parsed so far stay with the controller.
		for(;idx < count && pos < data.length; idx++) {
			if(data[pos++] == (char)88) {
				if(pos >= data.length) {
					return;
				}
				aType = data[pos++];
				subIndex = 0;
				if(aType == (char)1) {
					if(data.length - pos < 2) {
						return;
					}
					// The index is big-endian across two chars, for example 0x01,0x02 gives 258.
					subIndex = (data[pos++]<<8)|data[pos++];
				}
				aTitle = new String();
				maxLen = 0;
				// The loop reads at most 100 chars. A title of 100 or more, or one with no
				// terminator, aborts parsing.
				while(pos < data.length && data[pos] != '\0' && maxLen++ < 100) {
					aTitle += String.valueOf(data[pos++]);
				}
				if(maxLen >= 100 || pos >= data.length) {
					return;
				}
				// Show a placeholder entry until the items are parsed
				TreeNode[] node = new TreeNode[1];
				node[0] = new TreeNode();
				node[0].name = "Loading menu...";
				if(aType == (char)0) {
					// This must be the main menu
					
					screen.setItems(aTitle, node);
				} else if(aType == (char)1) {
					this.screen.setSubItems(aTitle, subIndex, node);
				}
				// This skips the zero terminator.
				pos+=1;
				if(data.length - pos < 2) {
					return;
				}
				int itemCount = (data[pos++]<<8)|data[pos++];
				// This is a coarse bound that assumes each item takes at least one char.
				if(itemCount > data.length - pos) {
					return;
				}
				items = new TreeNode[itemCount];
				pos = ProtocolParser.parseFixedMenuItems(pos, items.length, subIndex, items, data);
				if(aType == (char)0) {
					screen.setItems(aTitle, items);
				} else if(aType == (char)1) {
					screen.setSubItems(aTitle, subIndex, items);
				}
				
			}
			
			// The parser may return a negative position to signal an error.
			if(pos < 0 || pos >= data.length || data[pos++] != 'Y') {
				break;
			}
		}
	}
}
