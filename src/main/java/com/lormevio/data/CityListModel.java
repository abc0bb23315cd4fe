/*
 * Holds every supported city the city list call answers with, as one list.
 */
package com.lormevio.data;

import java.util.List;

/**
 * Answer of the city list call: every supported city.
 */
public class CityListModel {
    public List<SupportCity.ListEntity> list;
}
