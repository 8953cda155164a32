package com.nordaro.odirectorypicker;

/**
 * Holds a display name and an absolute path. Both start as empty strings and the constructor
 * overwrites them with whatever it is given, null included.
 */
public class ADirectory {
    private String name = "";
    private String path = "";

    public ADirectory(String name, String path) {
        this.name = name;
        this.path = path;

    }

    /**
     *  getName
     * @return value from name
     */
    public String getName() {
        return name;
    }

    /**
     *  getPath
     * @return value from path
     */
    public String getPath() {
        return path;
    }

    /**
     *  set new value on name object
     * @param name is new value
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     *  set new value on path object
     * @param path is new value
     */
    public void setPath(String path) {
        this.path = path;
    }
}
