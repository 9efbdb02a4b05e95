// Marks the page's scrollable elements (data-adobedps-scrollable) so that adobe_event_bridge.js
// reports a swipe inside them as taken by the page.
(function () {
    var all = document.body ? document.body.getElementsByTagName('*') : [];
    for (var i = 0; i < all.length; i++) {
        var el = all[i];
        var style = window.getComputedStyle(el);
        if (/(auto|scroll)/.test(style.overflow + style.overflowX + style.overflowY)
                && (el.scrollHeight > el.clientHeight || el.scrollWidth > el.clientWidth)) {
            el.setAttribute('data-adobedps-scrollable', 'true');
        }
    }
})();
