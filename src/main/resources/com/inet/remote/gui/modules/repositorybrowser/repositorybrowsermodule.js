/*
 * Repository browser module page: the Echo module is shown in the frame "repositorybrowser-module".
 * Whenever the page becomes visible again, the module is asked to refresh its folder tree and list:
 * the script clicks the refresh button of the module's frame (element "c_moduleRefresh"), which hands
 * "module_refresh_requested" to the module.
 */
function repositoryBrowserRefresh() {
    var frame = document.getElementById( "repositorybrowser-module" );
    var frameDocument = frame && frame.contentWindow && frame.contentWindow.document;
    var trigger = frameDocument && frameDocument.getElementById( "c_moduleRefresh" );
    if( trigger ) {
        trigger.click();
        return true;
    }
    return false;
}

document.addEventListener( "visibilitychange", function() {
    if( document.visibilityState === "visible" ) {
        repositoryBrowserRefresh();
    }
} );
