/*
 * Runs a nine-entry menu by passing the chosen index to a PageList host. Most entries call one
 * host method. Delete removes an item only when the host's check returns true. Entries 6 and 7
 * both switch the display to the shared browser with its menu opened at level 1.
 */
package unnamed;

import chen.AppContext;

public final class BrowserMenu extends BaseMenu
{
    private PageList host;
    
    BrowserMenu(PageList host)
    {
        this.host = host;
        // Label order must match the case numbers in handleAction, so reordering or inserting a
        // label changes which action each entry runs.
        this.items = new String[]{"M\u01a1\u0309", "Xoa\u0301", "M\u01a1\u0301i", "Th\u00f4ng tin", "La\u0300m m\u01a1\u0301i",
                "Chu\u0323p a\u0309nh ma\u0300n hi\u0300nh", "Nh\u00e2\u0323p", "Xu\u00e2\u0301t", "Quay la\u0323i"};
        // The width comes from one fixed sample string plus 2, not from the labels themselves.
        this.itemWidth = Fonts.font.stringWidth("8. \u0110i\u00ea\u0300u na\u0300y") + 2;
        this.count = this.items.length;
    }
    
    public final void handleAction()
    {
        switch(this.selectedIndex)
        {
            case 0:
                this.host.select();
                return;
            case 1:
                // Both calls get chosenItem - 1, so chosenItem 3 checks and removes position 2; a
                // false result leaves the list unchanged.
                if (this.host.dodelete(this.host.chosenItem - 1))
                {
                    this.host.removeItem(this.host.chosenItem - 1);
                    return;
                }
                break;
            case 2:
                this.host.create();
                return;
            case 3:
                this.host.showInfo();
                return;
            case 4:
                this.host.refresh();
                return;
            case 5:
                // Index 5 does nothing, and index 8 falls to default, which also does nothing.
                return;
            case 6:
            case 7:
                // The level and open flag are set before refreshLabels so the labels are rebuilt
                // for level 1 before the browser becomes current.
                AppContext.browser.menu.menuLevel = 1;
                AppContext.browser.menuOpen = true;
                AppContext.browser.menu.refreshLabels();
                DisplayHolder.current = AppContext.browser;
                break;
            default:
                break;
        }
    }
}
