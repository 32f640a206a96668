/*
 * Builds the authenticated GET for a developer's products, limited by an "only" parameter that
 * lists the purchasable identifiers separated by commas. The list is copied at construction, so
 * later changes to the caller's list do not alter the request.
 */
package tv.zalvetra.console.api.billing;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

import tv.zalvetra.console.api.Purchasable;
import tv.zalvetra.console.http.AuthGetRequest;

public class ProductsRequest extends AuthGetRequest {
	private String developerId;
	List<Purchasable> purchasables = new ArrayList<Purchasable>();
	
	public ProductsRequest(String developerId, List<Purchasable> purchasables) {
		this.developerId = developerId;
		this.purchasables.addAll(purchasables);
	}

	@Override
	public String getUrlPath() {
		return "/api/v1/developers/" + developerId + "/products/";
	}
	
	@Override
	public SortedMap<String, String> getUrlParameters() {
	    SortedMap<String, String> params = super.getUrlParameters();
	    
	    // Example: identifiers "a" and "b" give only=a,b; an empty purchasable list still sends an
	    // empty "only" parameter.
	    String only = new String();
	    for ( Purchasable purchasable : purchasables ) {
	        if ( !only.isEmpty() )
	            only += ",";
            only += purchasable.getIdentifier();
        }
	    params.put( "only", only );
	    return params;
	}

}
