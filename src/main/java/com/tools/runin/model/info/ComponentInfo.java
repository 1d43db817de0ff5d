package com.tools.runin.model.info;

/**
 * Plain holder for one component id; any int is accepted as is.
 */
public class ComponentInfo {
    
    private int componentId;
    
    public int getComponentId() {
        return componentId;
    }
    public void setComponentId(int component) {
        this.componentId = component;
    }
   
}
