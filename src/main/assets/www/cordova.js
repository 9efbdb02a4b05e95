// Stand-in for Apache Cordova's cordova.js: cordova.exec over the native bridge, plug-in modules from cordova_plugins.js, deviceready.
(function () {
    if (window.cordova) {
        return;
    }

    var STATUS_NO_RESULT = 0;
    var STATUS_OK = 1;

    var modules = {};
    var callbacks = {};
    var nextCallbackId = Math.floor(Math.random() * 2000000000);
    var bridgeSecret = -1;
    var deviceReady = false;

    function define(id, factory) {
        modules[id] = { factory: factory, module: null };
    }

    function require(id) {
        var entry = modules[id];
        if (!entry) {
            throw new Error('module ' + id + ' not found');
        }
        if (!entry.module) {
            entry.module = { exports: {} };
            entry.factory(require, entry.module.exports, entry.module);
        }
        return entry.module.exports;
    }

    // Calls action of the native plug-in service; its results reach success or fail.
    function exec(success, fail, service, action, args) {
        if (bridgeSecret < 0) {
            // Answered by the native side with this page's bridge secret.
            var answer = prompt('', 'gap_init:');
            bridgeSecret = answer ? parseInt(answer, 10) : -1;
        }
        var callbackId = service + nextCallbackId++;
        if (success || fail) {
            callbacks[callbackId] = { success: success, fail: fail };
        }
        var accepted = window._cordovaNative
            ? window._cordovaNative.exec(bridgeSecret, service, action, callbackId, JSON.stringify(args || []))
            : null;
        if (accepted === null || accepted === undefined) {
            delete callbacks[callbackId];
            bridgeSecret = -1;
            if (typeof fail === 'function') {
                fail('No access to the native bridge');
            }
        }
    }

    // Called by the native side with a plug-in's result.
    function callbackFromNative(callbackId, isSuccess, status, args, keepCallback) {
        var callback = callbacks[callbackId];
        if (!callback) {
            return;
        }
        try {
            if (isSuccess && status === STATUS_OK) {
                if (typeof callback.success === 'function') {
                    callback.success.apply(null, args);
                }
            } else if (!isSuccess) {
                if (typeof callback.fail === 'function') {
                    callback.fail.apply(null, args);
                }
            }
        } finally {
            if (!keepCallback) {
                delete callbacks[callbackId];
            }
        }
    }

    function clobber(path, value) {
        var parts = path.split('.');
        var target = window;
        for (var i = 0; i < parts.length - 1; i++) {
            target = target[parts[i]] = target[parts[i]] || {};
        }
        target[parts[parts.length - 1]] = value;
    }

    // deviceready fires once; listeners added later are called at once, as with Cordova.
    var addEventListener = document.addEventListener;
    document.addEventListener = function (type, listener, options) {
        if (type === 'deviceready' && deviceReady) {
            setTimeout(function () { listener.call(document, { type: 'deviceready' }); }, 0);
            return;
        }
        addEventListener.call(document, type, listener, options);
    };

    function fireDeviceReady() {
        deviceReady = true;
        var event = document.createEvent('Events');
        event.initEvent('deviceready', false, false);
        document.dispatchEvent(event);
    }

    function loadScript(url, done) {
        var script = document.createElement('script');
        script.src = url;
        script.onload = done;
        script.onerror = function () {
            console.error('Failed to load ' + url);
            done();
        };
        (document.head || document.documentElement).appendChild(script);
    }

    window.cordova = {
        version: 'stand-in',
        platformId: 'android',
        define: define,
        require: require,
        exec: exec,
        callbackFromNative: callbackFromNative
    };

    // Plug-in files are named relative to this script.
    var current = document.currentScript || document.scripts[document.scripts.length - 1];
    var base = current.src.replace(/cordova\.js(\?.*)?$/, '');

    loadScript(base + 'cordova_plugins.js', function () {
        var list = modules['cordova/plugin_list'] ? require('cordova/plugin_list') : [];
        var pending = list.length;
        if (pending === 0) {
            fireDeviceReady();
            return;
        }
        function loaded() {
            if (--pending > 0) {
                return;
            }
            for (var i = 0; i < list.length; i++) {
                var entry = list[i];
                try {
                    var exported = require(entry.id);
                    var clobbers = entry.clobbers || [];
                    for (var j = 0; j < clobbers.length; j++) {
                        clobber(clobbers[j], exported);
                    }
                } catch (e) {
                    console.error('Plugin ' + entry.id + ' could not be set up: ' + e);
                }
            }
            fireDeviceReady();
        }
        for (var k = 0; k < list.length; k++) {
            loadScript(base + list[k].file, loaded);
        }
    });
})();
