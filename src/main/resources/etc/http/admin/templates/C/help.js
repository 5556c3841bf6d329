// FilerView help: open a help topic in a window of its own.
function helpLaunchTopWindow(topic) {
    window.open("/na_admin/admin/fvhelp/C/" + topic, "fvhelpwin",
                "width=600,height=500,resizable=yes,scrollbars=yes").focus();
}

function helpLaunchFieldWindow(topic) {
    window.open("/na_admin/admin/fvhelp/C/" + topic, "fvfieldhelpwin",
                "width=400,height=300,resizable=yes,scrollbars=yes").focus();
}
