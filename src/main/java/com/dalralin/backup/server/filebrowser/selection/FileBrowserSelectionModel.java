package com.dalralin.backup.server.filebrowser.selection;

import java.io.Serializable;

/**
 * The files and folders chosen in the file browser.
 */
public class FileBrowserSelectionModel implements Serializable {
    private static final long serialVersionUID = 1L;
}
