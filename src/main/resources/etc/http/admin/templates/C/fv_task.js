// FilerView task pages: go to another page in the right pane.
function goToLocation(url) {
    window.location = url;
}
