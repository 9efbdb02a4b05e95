cordova.define("cqm-user.user", function(require, exports, module) {
// The "user" service (CQMUser): sign-in state and auth token, sign-in and sign-out.
var exec = cordova.exec;

module.exports = {
    getUserInfo: function (success, error) {
        exec(success, error, "user", "getUserInfo", []);
    },
    watchUserInfo: function (success, error) {
        exec(success, error, "user", "watchUserInfo", []);
    },
    launchSignInUX: function (success, error) {
        exec(success, error, "user", "launchSignInUX", []);
    },
    signOut: function (success, error) {
        exec(success, error, "user", "signOut", []);
    },
    refreshSignIn: function (success, error) {
        exec(success, error, "user", "refreshSignIn", []);
    },
    setAuthToken: function (authToken, success, error) {
        exec(success, error, "user", "setAuthToken", [authToken]);
    }
};
});
