/*
 * Holds the options a loader reads to choose where to look for certificates: how many token slots
 * to explore, one flag per macOS source, and a per-batch count. The defaults are 5 slots, every
 * source enabled, and -1 for nbrDepotParLot.
 */
package com.dallavio.certificat.loader;

public class ConfigProvider 
{
    /**
     * Passed as nbrMaxSlot to loadProviders for each of the SafeNet, Gemalto and Gemalto Prime
     * providers; the Apple keystore has no slots and does not use it.
     */
    private int nbrSlotAExplorer = 5;
    private boolean exploreProviderSafenet = true;   
    private boolean exploreProviderGemalto = true;    
    private boolean exploreProviderGemaltoPrime = true;   
    /**
     * When false, the macOS loader skips the Apple keystore entirely.
     */
    private boolean exploreProviderApple = true;   
    private int nbrDepotParLot = -1;


    public int getNbrDepotParLot()
    {
        return nbrDepotParLot;
    }


    public void setNbrDepotParLot(int nbrDepotParLot)
    {
        this.nbrDepotParLot = nbrDepotParLot;
    }
    
    public int getNbrSlotAExplorer()
    {
        return nbrSlotAExplorer;
    }
    
    public void setNbrSlotAExplorer(int nbrSlotAExplorer)
    {
        this.nbrSlotAExplorer = nbrSlotAExplorer;

    }
    
    public boolean isExploreProviderSafenet()
    {
        return exploreProviderSafenet;
    }
    
    public void setExploreProviderSafenet(boolean exploreProviderSafenet)
    {
        this.exploreProviderSafenet = exploreProviderSafenet;

    }
    
    
    public boolean isExploreProviderGemalto()
    {
        return exploreProviderGemalto;
    }
    
    public void setExploreProviderGemalto(boolean exploreProviderGemalto)
    {
        this.exploreProviderGemalto = exploreProviderGemalto;

    }
    
    
    
    
    public boolean isExploreProviderGemaltoPrime()
    {
        return exploreProviderGemaltoPrime;
    }
    
    public void setExploreProviderGemaltoPrime(boolean exploreProviderGemaltoPrime)
    {
        this.exploreProviderGemaltoPrime = exploreProviderGemaltoPrime;

    }
    
    
    
    
    public boolean isExploreProviderApple()
    {
        return exploreProviderApple;
    }
    
    public void setExploreProviderApple(boolean exploreProviderApple)
    {
        this.exploreProviderApple = exploreProviderApple;

    }
}
