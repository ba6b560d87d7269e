/*
 * Mutable holder for a section title and two display flags. The no-argument constructor leaves the
 * title null and both flags false. The three-argument constructor sets all three at once. Only the
 * title and the new-section flag have getters, while showSection can only be written.
 */
package nr.database.models;

public class AffInfo {
    private String sectionTitle = null;
    private boolean showSection = false;

    private boolean showSectionNew = false;

    public String getSectionTitle() {
        return sectionTitle;
    }

    public boolean isShowSectionNew() {
        return showSectionNew;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public void setShowSection(boolean showSection) {
        this.showSection = showSection;
    }

    public void setShowSectionNew(boolean showSectionNew) {
        this.showSectionNew = showSectionNew;
    }

    public AffInfo(String sectionTitle, boolean showSection, boolean showSectionNew) {
        this.sectionTitle = sectionTitle;
        this.showSection = showSection;
        this.showSectionNew = showSectionNew;
    }

    public AffInfo() {

    }
}
