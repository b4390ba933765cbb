package cat.playful.sounds.beans;

/**
 * A third-party library shown on the licenses screen. Copyright, license and URL may be null, and
 * the screen then hides their views.
 */
public class License {
    private String name;
    private String copyright;
    private String license;
    private String url;

    public License(String name, String copyright, String license, String url) {
        this.name = name;
        this.copyright = copyright;
        this.license = license;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getLicense() {
        return license;
    }

    public String getUrl() {
        return url;
    }

}
