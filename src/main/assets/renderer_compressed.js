/* Message renderer: once the page and its images have loaded, the app is told the height of the
   rendered message through contentLoaded(), which the app's own script defines. */
window.addEventListener('load', function () {
    if (typeof contentLoaded === 'function') {
        contentLoaded();
    }
});
