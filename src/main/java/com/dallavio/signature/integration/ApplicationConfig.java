/*
 * Extends the proxy settings with a foreground-display flag and a ConfigProvider of slot and
 * provider-exploration settings, which ApplicationConfigPersistance fills on load and reads on
 * save.
 */
package com.dallavio.signature.integration;

import com.dallavio.certificat.loader.ConfigProvider;

public class ApplicationConfig extends ProxyConfig {
    
    private boolean affPremierPlan = false;
        
    
    private ConfigProvider configProvider = new ConfigProvider();
    
    public boolean isAffPremierPlan() {
        return affPremierPlan;
    }

    public void setAffPremierPlan(boolean affPremierPlan) {
        this.affPremierPlan = affPremierPlan;
    }

    public ConfigProvider getConfigProvider() {
        if (configProvider == null)
            return new ConfigProvider();
        return configProvider;
    }
    
    
}
