/*
 * A single, lazily created registry that stores cached ad data by tag. putCampaign adds or
 * replaces an entry, and callers read one entry by id or all of them.
 */
package com.tellalin.sdk;

import com.tellalin.sdk.models.CachedAdData;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdCampaignRegistry {

    /**
     * LinkedHashMap keeps getCampaigns in first-insertion order. Putting an existing tag replaces
     * its value without moving it. The returned values() is a live view of this map.
     */
    private Map<String, CachedAdData> campaigns = new LinkedHashMap<String, CachedAdData>();
    private static AdCampaignRegistry instance = null;
    static public AdCampaignRegistry getInstance() {
        synchronized (AdCampaignRegistry.class){
            if(instance == null) {
                instance = new AdCampaignRegistry();
            }
            return instance;
        }
    }

    public CachedAdData getCampaign(String id){
        return campaigns.get(id);
    }

    public Collection<CachedAdData> getCampaigns(){
        return campaigns.values();
    }

    public void putCampaign(String adTag, CachedAdData cachedAdData){
        campaigns.put(adTag,cachedAdData);
    }
}
