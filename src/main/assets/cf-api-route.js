// Runs at document start on the selected candidate origin: the page's API calls go to this origin.
window.__zhApiOrigin = window.location.origin;
