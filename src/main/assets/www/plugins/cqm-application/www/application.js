cordova.define("cqm-application.application", function(require, exports, module) {
// The "application" service (CQMApplication): the app's id, version and runtime version.
var exec = cordova.exec;

module.exports = {
    getApplicationInfo: function (success, error) {
        exec(success, error, "application", "getApplicationInfo", []);
    },
    watchApplicationInfo: function (success, error) {
        exec(success, error, "application", "watchApplicationInfo", []);
    }
};
});
