/*
 * Holds one volunteer's rank row: ids, total actions, rank within the organization, and name and
 * place fields. String getters turn null into "". The two combined getters build display text from
 * those guarded values, so they work on empty strings rather than null.
 */
package com.i360.calls.response.dashboardprofile;

public class RankResponse {

    int volunteerId;
    int activistId;
    int orgId;
    int totalActions;
    int orgRank;
    String firstname;
    String lastname;
    String city;
    String state;
    String zip5;
    String countyName;

    /************** Getters  *******************/
    public int getVolunteerId() {
        return volunteerId;
    }

    public int getActivistId() {
        return activistId;
    }

    public int getOrgId() {
        return orgId;
    }

    public int getTotalActions() {
        return totalActions;
    }

    public int getOrgRank() {
        return orgRank;
    }

    public String getFirstname() {
        return firstname == null ? "" : firstname;
    }

    public String getLastname() {
        return lastname == null ? "" : lastname;
    }

    public String getCity() {
        return city == null ? "" : city;
    }

    public String getState() {
        return state == null ? "" : state;
    }

    public String getZip5() {
        return zip5 == null ? "" : zip5;
    }

    public String getCountyName() {
        return countyName == null ? "" : countyName;
    }

    public String getFirstAndLast(){
        // A missing part leaves a stray space: a first name of "Ann" with a null last name gives
        // "Ann ".
        return getFirstname() + " " + getLastname();
    }

    public String getCityState(){
        // The comma appears only when both parts are non-empty: "Austin" and "TX" give "Austin,
        // TX", "Austin" alone gives "Austin ", and neither gives " ".
        String comma = getCity().equals("") || getState().equals("") ? " " : ", ";
        return getCity() + comma + getState();
    }
    /************** Getters  *******************/

}
