// Clears the business pages' stored session on this origin, then reports "ready" (or "failed") in
// window.__zhSessionReset, which the app polls.
(function () {
  try {
    window.localStorage.clear();
    window.sessionStorage.clear();
    window.__zhSessionReset = "ready";
  } catch (e) {
    window.__zhSessionReset = "failed";
  }
})();
