/*
 * Plain mutable bean for one interface permission found by a scan; it has no checks, so any field
 * stays null until set.
 */
package wj.run.commons.service.permissionload;

/**
 * 接口权限信息
 */
public class Permission {
    private String uri;
    private String name;
    /**
     * 0 为接口
     */
    private Integer type;
    private String systemMark;
    /**
     * In the shown tests the scan builds this from the system mark followed by the URI, so "sys"
     * and "/demo/echo" give "sys/demo/echo".
     */
    private String mark;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getSystemMark() {
        return systemMark;
    }

    public void setSystemMark(String systemMark) {
        this.systemMark = systemMark;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }
}
