/*
 * Form POST to the PHONE server at /phone/saveUsageEvents whose only parameter, "data", is a JSON
 * array of each usage's toJson in array order; an empty array sends "[]".
 */
package com.rentatix.aurasmasdk.usage;

import com.rentatix.aurasmasdk.http.ServerType;
import com.rentatix.aurasmasdk.http.request.PostFormVoidRequest;

import org.json.JSONArray;

final class UsageSendRequest extends PostFormVoidRequest<Void> {
    UsageSendRequest(Usage[] usages) {
        this.setServerType(ServerType.PHONE);
        this.setPath("/phone/saveUsageEvents");
        JSONArray array = new JSONArray();

        for (Usage usage : usages) {
            array.put(usage.toJson());
        }

        this.addParam("data", array.toString());
    }
}
