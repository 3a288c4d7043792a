/*
 * Collects the URLs found for an ad's creative by kind (source, destination, final, image,
 * end-card image, icon, video) plus its CreativeType, and renders them all with toJSONObject.
 */
package com.dralatec.traceback;

import java.util.List;

import org.json.JSONObject;

/**
 * The URLs and type found for an ad's creative.
 */
public interface ICreativeInfo {

    /**
     * Every URL kind has a single adder and a list adder, so URLs gathered together can be added
     * in one call.
     */
    void addSourceUrl(String sourceUrl);

    void addSourceUrlList(List<String> sourceUrlList);

    void addDestUrl(String destUrl);

    void addDestUrlList(List<String> destUrlList);

    void addFinalUrl(String finalUrl);

    void addFinalUrlList(List<String> finalUrlList);

    void addImageUrl(String imageUrl);

    void addImageUrlList(List<String> imageUrlList);

    void addEndCardImageUrl(String endCardImageUrl);

    void addEndCardImageUrlList(List<String> endCardImageUrlList);

    void addIconUrl(String iconUrl);

    void addIconUrlList(List<String> iconUrlList);

    void addVideoUrl(String videoUrl);

    void addVideoUrlList(List<String> videoUrlList);

    void setCreativeType(Advertising.CreativeType creativeType);

    JSONObject toJSONObject();
}
