// Reports the page's touches to the viewer (window.adobeDPSEventBridge.jsEvent), so a swipe that the
// page or one of its scrollable elements takes is not also taken by the viewer for paging.
(function () {
    if (window.__adobeDPSEventBridgeInstalled || !window.adobeDPSEventBridge) {
        return;
    }
    window.__adobeDPSEventBridgeInstalled = true;
    var lastX = 0, lastY = 0, target = null;

    // True if an element from target up can scroll by dx, dy (marked by adobedps_walk_dom_elements.js or by its style).
    function consumed(el, dx, dy) {
        for (; el && el !== document.documentElement; el = el.parentNode) {
            if (el.nodeType !== 1) {
                continue;
            }
            var style = window.getComputedStyle(el);
            var scrollable = el.hasAttribute('data-adobedps-scrollable') || /(auto|scroll)/.test(style.overflow + style.overflowX + style.overflowY);
            if (scrollable) {
                if (dx < 0 && el.scrollLeft + el.clientWidth < el.scrollWidth) return true;
                if (dx > 0 && el.scrollLeft > 0) return true;
                if (dy < 0 && el.scrollTop + el.clientHeight < el.scrollHeight) return true;
                if (dy > 0 && el.scrollTop > 0) return true;
            }
        }
        return false;
    }

    function report(type, e) {
        var t = (e.touches && e.touches[0]) || (e.changedTouches && e.changedTouches[0]);
        var x = t ? t.clientX : lastX, y = t ? t.clientY : lastY;
        var dx = type === 'touchmove' ? x - lastX : 0, dy = type === 'touchmove' ? y - lastY : 0;
        if (type === 'touchstart') {
            target = e.target;
        }
        var isConsumed = e.defaultPrevented || (type === 'touchmove' && consumed(target, dx, dy));
        lastX = x;
        lastY = y;
        window.adobeDPSEventBridge.jsEvent(type, Math.round(window.scrollX), Math.round(window.scrollY), Math.round(dx), Math.round(dy), isConsumed);
    }

    ['touchstart', 'touchmove', 'touchend', 'touchcancel', 'touchleave'].forEach(function (type) {
        document.addEventListener(type, function (e) { report(type, e); }, false);
    });
})();
