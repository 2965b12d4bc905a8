/*
 * Options menu for a TextViewer that puts one of two string arrays in the same items slot: a main
 * list or a browsing-mode sub-list. handleAction checks which array is showing and acts on
 * selectedIndex. Main entries open the color or font screen, switch to the sub-list, toggle
 * Preferences.swapColors or close the viewer. Sub-list entries set the viewer's displayMode and
 * then return to the main list.
 */
package unnamed;

public final class OptionsMenu extends BaseMenu {
    private TextViewer owner;
    private String[] subItems;
    
    OptionsMenu(TextViewer viewer) {
        this.mainItems = new String[] {
                "Ca\u0300i \u0111\u0103\u0323t ma\u0300u", 
                "Ca\u0300i \u0111\u0103\u0323t ph\u00f4ng", 
                "Ca\u0300i \u0111\u0103\u0323t duy\u00ea\u0323t", 
                "N\u00ea\u0300n", 
                "Toa\u0300n ma\u0300n hi\u0300nh"
        };
        this.subItems = new String[] {
                "Ky\u0301 t\u01b0\u0323", 
                "Pixels",
                "Ch\u00ea\u0301 \u0111\u00f4\u0323 do\u0300ng th\u00f4ng minh",
                "N\u1eeda trang",
                "Toa\u0300n trang",
                "\u0110o\u0301ng"
            };
        this.owner = viewer;
        // Both arrays and owner are set before this call, because initState reads mainItems.
        this.initState();
    }
    
    public final void initState() {
        this.items = this.mainItems;
        // Width is measured on the first main entry with a "8. " prefix, plus 3 pixels.
        this.itemWidth = Fonts.font.stringWidth(this.mainItems[0] + "8. ") + 3;
        this.count = this.items.length;
        this.selectedIndex = 0;
    }
    
    public final void handleAction() {
        // The list being shown is told apart by reference, since initState and handleAction switch
        // items between the two arrays.
        if (this.items == this.subItems) {
            // Sub-list indices 1, 3 and 4 match no case, so they change nothing but still fall
            // through to the return to the main list.
            switch(selectedIndex) {
                case 0:
                    // Ky tu
                    owner.displayMode = 0;
                    break;
                case 2:
                    // Che do dong thong minh
                    owner.displayMode = 2;
                    // Only this mode also sets the viewer's delay, to 600.
                    owner.delay = 600L;
                    break;
                case 5:
                    // Dong
                    owner.displayMode = 5;
                    break;
            }
            items = mainItems;
            count = items.length;
        } else if (this.items == this.mainItems) {
            switch(this.selectedIndex) {
                case 0:
                    // Cai dat mau
                    new ColorPickerScreen(owner);
                    owner.menuOpen = false;
                    break;
                case 1:
                    // Cai dat phong chu
                    new FontScreen(owner);
                    owner.menuOpen = false;
                    break;
                case 2:
                    // Cai dat duyet
                    items = subItems;
                    // Also tells the owner that the sub-list is now showing.
                    owner.showSub = true;
                    count = items.length;
                    break;
                case 3:
                    // Doi nen
                    Preferences.swapColors = !Preferences.swapColors;
                    break;
                case 4:
                    // Toan man hinh
                    owner.close();
                    break;
            }
        }
    }
   
    /**
     * Assigned in the constructor; handleAction compares items against this array's identity.
     */
    private String[] mainItems;
}
