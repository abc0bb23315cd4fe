/*
 * Carries two lists from one answer: forum posts in community and policy news in gonggao.
 */
package com.lormevio.data;

import java.util.List;

/**
 * The service tab's forum posts and policy news of the user's city.
 */
public class ServePolicyModel {
    public List<ForumListData> community;
    public List<PolicyNewsData> gonggao;
}
