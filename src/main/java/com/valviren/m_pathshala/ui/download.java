package com.valviren.m_pathshala.ui;

/**
 * One entry of the downloads list: its title, description and the link to the file.
 */
public class download {
    private String title;
    private String description;
    private String link;

    public download(String title, String description, String link) {
        this.title = title;
        this.description = description;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }
}
