package unnamed;

/**
 * Shows a folder, given as a URL without its last '/', in the browser.
 */
final class PathView
{
    PathView(String folder, BrowserView browser)
    {
        browser.open(folder.substring("file:///".length()) + "/");
    }
}
