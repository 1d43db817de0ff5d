/*
 * Mutable bean whose setters store values as given and whose getters hand them back unchanged,
 * with no validation or copying, so null names or texts pass straight through.
 */
package com.tools.runin.model.info;

/**
 * Plain holder for one settings grid item: its id (any int is accepted as is), name, checked
 * status and toggle texts.
 */
public class ComponentInfo {
    
    private int componentId;
    private String componentName;
    /**
     * Read through isStatus rather than getStatus, and false until setStatus is called.
     */
    private boolean status;
    /**
     * Both toggle texts stay null until their setters run; nothing here picks between them by
     * status.
     */
    private String toggleButtonOnText;
    private String toggleButtonOffText;
    
    public int getComponentId() {
        return componentId;
    }
    public void setComponentId(int component) {
        this.componentId = component;
    }

    public String getComponentName() {
        return componentName;
    }
    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public boolean isStatus() {
        return status;
    }
    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getToggleButtonOnText() {
        return toggleButtonOnText;
    }
    public void setToggleButtonOnText(String toggleButtonOnText) {
        this.toggleButtonOnText = toggleButtonOnText;
    }

    public String getToggleButtonOffText() {
        return toggleButtonOffText;
    }
    public void setToggleButtonOffText(String toggleButtonOffText) {
        this.toggleButtonOffText = toggleButtonOffText;
    }
   
}
