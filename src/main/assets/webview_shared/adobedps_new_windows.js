// Links that open a new window (window.open, target="_blank") go to the viewer
// (window.adobeDPSEventBridge.openInNewWindow), which opens them in its browser or navigates.
(function () {
    if (window.__adobeDPSNewWindowsInstalled || !window.adobeDPSEventBridge) {
        return;
    }
    window.__adobeDPSNewWindowsInstalled = true;
    window.open = function (url) {
        if (url) {
            window.adobeDPSEventBridge.openInNewWindow(new URL(url, document.baseURI).href);
        }
        return null;
    };
    document.addEventListener('click', function (e) {
        for (var el = e.target; el && el !== document; el = el.parentNode) {
            if (el.tagName === 'A' && el.href && el.target === '_blank') {
                e.preventDefault();
                window.adobeDPSEventBridge.openInNewWindow(el.href);
                return;
            }
        }
    }, false);
})();
