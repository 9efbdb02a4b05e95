// Migrated content: installed as the page starts, before its own scripts, so that the viewer hears
// every touch; the same bridge as adobe_event_bridge.js, which then finds it installed.
(function () {
    if (window.__adobeDPSEventBridgeInstalled || !window.adobeDPSEventBridge) {
        return;
    }
    window.__adobeDPSEventBridgeInstalled = true;
    var lastX = 0, lastY = 0;
    function report(type, e) {
        var t = (e.touches && e.touches[0]) || (e.changedTouches && e.changedTouches[0]);
        var x = t ? t.clientX : lastX, y = t ? t.clientY : lastY;
        var dx = type === 'touchmove' ? x - lastX : 0, dy = type === 'touchmove' ? y - lastY : 0;
        lastX = x;
        lastY = y;
        window.adobeDPSEventBridge.jsEvent(type, Math.round(window.scrollX), Math.round(window.scrollY), Math.round(dx), Math.round(dy), e.defaultPrevented);
    }
    ['touchstart', 'touchmove', 'touchend', 'touchcancel', 'touchleave'].forEach(function (type) {
        document.addEventListener(type, function (e) { report(type, e); }, false);
    });
})();
