/*
 * Holds a job title with its list of Rules; the constructor sets all three fields once and getters
 * read them.
 */
package com.torsavex.elmalek.mohamed.elmalek.Models;

import java.util.List;

/**
 * One job with its rules.
 */
public class Job {

    private String Id;
    private String Title;
    private List<Rules> RulesList;

    public Job(String Id, String Title, List<Rules> RulesList) {
        this.Id = Id;
        this.Title = Title;
        this.RulesList = RulesList;
    }

    public String getId() {
        return Id;
    }

    public String getTitle() {
        return Title;
    }

    public List<Rules> getRulesList() {
        return RulesList;
    }
}
