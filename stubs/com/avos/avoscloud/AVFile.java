// Part of the in-process replacement of the cloud store's SDK: a file saved as a "_File" row (name, local path).
package com.avos.avoscloud;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

public class AVFile {
    private final String name;
    private final String path;
    private String objectId;

    AVFile(String name, String path, String objectId) {
        this.name = name;
        this.path = path;
        this.objectId = objectId;
    }

    public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalPath) throws FileNotFoundException {
        if (!new File(absoluteLocalPath).isFile()) throw new FileNotFoundException(absoluteLocalPath);
        return new AVFile(name, absoluteLocalPath, null);
    }

    static AVFile load(String objectId) {
        synchronized (LocalStore.LOCK) {
            Map<String, Object> row = LocalStore.row("_File", objectId);
            return row == null ? null : new AVFile((String) row.get("name"), (String) row.get("path"), objectId);
        }
    }

    /**
     * Unlike the SDK, which uploads the file's bytes, saving only records the name and local path
     * as a "_File" row, so the file is neither copied nor sent.
     */
    public void save() {
        synchronized (LocalStore.LOCK) {
            if (objectId != null) return;
            AVObject row = new AVObject("_File");
            row.put("name", name);
            row.put("path", path);
            row.save();
            objectId = row.getObjectId();
        }
    }

    public void saveInBackground(SaveCallback callback) {
        LocalStore.async(() -> {
            save();
            return null;
        }, (r, e) -> callback.done(e));
    }

    public String getObjectId() {
        return objectId;
    }

    public String getUrl() {
        return LocalStore.fileUrl(objectId, name, path);
    }
}
