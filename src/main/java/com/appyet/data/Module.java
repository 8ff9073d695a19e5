/*
 * Plain data holder for one module row: each field has only a getter and a setter, with no checks,
 * so any field stays null until it is set.
 */
package com.appyet.data;

/**
 * One module of the app (a row of the Module table): a feed list, a feed query, a feed group,
 * a media list or a forum.
 */
public class Module {
    private Long moduleId;
    private String guid;
    private String name;
    private String type;
    private String layout;
    /**
     * A JSON object held as text, with keys that depend on the module type; ForumManager parses it
     * and reads its "Url" string for a forum module.
     */
    private String jsonData;

    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }
}
