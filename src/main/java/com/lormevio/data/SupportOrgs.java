/*
 * Holds an org list answer in two shapes: nearbyOrgList as a flat list, and list as sections that
 * each have a title and their own orgs. Only ListEntity is Serializable, so a screen passes on a
 * single org, not a section; AddAccountActivity reads one back from the entity extra.
 */
package com.lormevio.data;

import java.io.Serializable;
import java.util.List;

/**
 * Fund or social-security centres: the ones near the user and all of them grouped by letter.
 */
public class SupportOrgs {
    public List<GroupEntity> list;
    public List<ListEntity> nearbyOrgList;

    public List<GroupEntity> getList() {
        return list;
    }

    public List<ListEntity> getNearbyOrgList() {
        return nearbyOrgList;
    }

    /**
     * One section of the grouped list: its title and the orgs under it.
     */
    public static class GroupEntity {
        public String sectiontitle;
        public List<ListEntity> sectionorgs;

        public String getSectiontitle() {
            return sectiontitle;
        }

        public List<ListEntity> getSectionorgs() {
            return sectionorgs;
        }
    }

    public static class ListEntity implements Serializable {
        public String ccitycode;
        public String corgname;
        public String csortletter;

        public String getCcitycode() {
            return ccitycode;
        }

        public String getCorgname() {
            return corgname;
        }

        public String getCsortletter() {
            return csortletter;
        }

        public void setCsortletter(String csortletter) {
            this.csortletter = csortletter;
        }
    }
}
