/*
 * A named, switchable tag whose identity is its name alone: equals and hashCode compare only name
 * and ignore enabled and visible.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

public class DiagnosticTag {

    private String name;
    private boolean enabled;

    /**
     * New tags start visible, and only enabled is set by the constructor.
     */
    private boolean visible = true;

    public DiagnosticTag(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }


    /**
     * Because hashCode follows name, renaming a tag held in a hash-based collection leaves it
     * filed under its old hash.
     */
    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DiagnosticTag that = (DiagnosticTag) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;

        return true;
    }
}
