cordova.define('cordova/plugin_list', function(require, exports, module) {
module.exports = [
    {
        "file": "plugins/cqm-application/www/application.js",
        "id": "cqm-application.application",
        "clobbers": [
            "cq.mobile.application"
        ]
    },
    {
        "file": "plugins/cqm-device/www/device.js",
        "id": "cqm-device.device",
        "clobbers": [
            "cq.mobile.device"
        ]
    },
    {
        "file": "plugins/cqm-user/www/user.js",
        "id": "cqm-user.user",
        "clobbers": [
            "cq.mobile.user"
        ]
    }
];
});
