cordova.define("cqm-device.device", function(require, exports, module) {
// The "device" service (CQMDevice): the device class, "Tablet" or "Phone".
var exec = cordova.exec;

module.exports = {
    getDeviceInfo: function (success, error) {
        exec(success, error, "device", "getDeviceInfo", []);
    }
};
});
