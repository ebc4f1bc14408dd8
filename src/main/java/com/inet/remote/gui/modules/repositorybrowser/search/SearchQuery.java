/*
 * Holds a search as a tree of queries, where each node has a map of criterion keys to raw values
 * plus child queries. toSearchCommand turns the tree into search expressions recursively. The
 * conditions of one node's criteria are ORed in one group, while the expressions of the children
 * and that group are ANDed. A value's first and last characters pick the match operator: a leading
 * "*" means contains, surrounding quotes mean equals, and anything else means starts with. Date
 * keys take a "[min TO max]" range or an exact value instead. getChildren and getCriteria expose
 * the live collections, which SearchPanel edits before it rebuilds the command.
 */
package com.inet.remote.gui.modules.repositorybrowser.search;

import com.inet.repository.RepositorySearchEngine;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.search.command.AndSearchExpression;
import com.inet.search.command.OrSearchExpression;
import com.inet.search.command.SearchCommand;
import com.inet.search.command.SearchCondition;
import com.inet.search.command.SearchExpression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This represent a hierarchical criteria
 * 
 */
public class SearchQuery {

    /** The children */
    private List<SearchQuery> children = new ArrayList<SearchQuery>();

    /** The criteria map */
    private Map<String, String> criteria = new HashMap<String, String>();

    /**
     * Only stored and returned; toSearchCommand does not use it.
     */
    private String name;

    /**
     * add a child query
     * 
     * @param query child
     */
    public void addChild( SearchQuery query ) {
        // Children must be non-null, because toSearchCommand calls each one in turn.
        children.add(query);
    }

    /**
     * get the child queries
     * 
     * @return the list of children
     */
    public List<SearchQuery> getChildren() {
        // Returns the live list, not a copy. Callers that add children while walking it must
        // iterate over a copy, as SearchPanel does.
        return children;
    }

    /**
     * get the criteria
     * 
     * @return criteria
     */
    public Map<String, String> getCriteria() {
        // Returns the live map, so edits made through it take effect in the next toSearchCommand.
        return criteria;
    }

    /**
     * put a criteria key value pair
     * 
     * @param key the key
     * @param value the value
     */
    public void putCriteria( String key, String value ) {
        // A second value for the same key replaces the first; conditions follow HashMap order in
        // the Or group.
        criteria.put(key, value);
    }

    /**
     * Translate the query to a search command
     * 
     * @return the command
     */
    public SearchCommand toSearchCommand() {
        AndSearchExpression topExpression = new AndSearchExpression();
        AndSearchExpression critGroup = new AndSearchExpression();
        // Each child contributes its whole expression, built recursively, as one AND term.
        for( SearchQuery searchQuery : children ) {
            topExpression.add(searchQuery.toSearchCommand().getSearchExpression());
        }

        OrSearchExpression orSearch = new OrSearchExpression();
        for( Map.Entry<String, String> item : criteria.entrySet() ) {

            // Null keys are skipped. A null value for a non-null key throws NullPointerException
            // at startsWith.
            if( item.getKey() != null ) {
                String value = item.getValue();
                SearchCondition.SearchTermOperator op;

                // For example, "*rep" gives Contains "rep", "\"rep\"" or "'rep'" gives Equals
                // "rep", and "rep" gives StartsWith "rep". The length check means a lone quote
                // character falls through to StartsWith.
                if( value.startsWith("*") ) {
                    op = SearchCondition.SearchTermOperator.Contains;
                    value = value.substring(1);
                } else if( value.length() >= 2
                    && ((value.startsWith("\"") && value.endsWith("\"")) || (value.startsWith("'") && value.endsWith("'"))) ) {
                        op = SearchCondition.SearchTermOperator.Equals;
                        value = value.substring(1, value.length() - 1);
                    } else {
                        op = SearchCondition.SearchTermOperator.StartsWith;
                    }
                if( RepositorySearchEngine.ItemKeys.AUTHOR.name().equals(item.getKey()) ) {
                    orSearch.add(new SearchCondition(RepositorySearchEngine.ItemKeys.AUTHOR.name(), op, value));
                } else if( RepositorySearchEngine.ItemKeys.COMMENTS.name().equals(item.getKey()) ) {
                    orSearch.add(new SearchCondition(RepositorySearchEngine.ItemKeys.COMMENTS.name(), op, value));
                } else if( RepositorySearchEngine.ItemKeys.CREATED.name().equals(item.getKey()) ) {
                    // Date keys ignore the operator chosen above and pass the raw value on, so a
                    // "*" prefix or quotes are not stripped for them.
                    orSearch.add(toDateCondition(RepositorySearchEngine.ItemKeys.CREATED.name(), item));
                } else if( RepositorySearchEngine.ItemKeys.ELEMENTS.name().equals(item.getKey()) ) {
                    orSearch.add(new SearchCondition(RepositorySearchEngine.ItemKeys.ELEMENTS.name(), op, value));
                } else if( RepositorySearchEngine.ItemKeys.KEYWORDS.name().equals(item.getKey()) ) {
                    orSearch.add(new SearchCondition(RepositorySearchEngine.ItemKeys.KEYWORDS.name(), op, value));
                } else if( RepositorySearchEngine.ItemKeys.LASTMODIFIED.name().equals(item.getKey()) ) {
                    orSearch.add(toDateCondition(RepositorySearchEngine.ItemKeys.LASTMODIFIED.name(), item));
                } else if( RepositorySearchEngine.ItemKeys.LASTSAVED.name().equals(item.getKey()) ) {
                    orSearch.add(toDateCondition(RepositorySearchEngine.ItemKeys.LASTSAVED.name(), item));
                } else if( RepositorySearchEngine.ItemKeys.NAME.name().equals(item.getKey()) ) {
                    orSearch.add(new SearchCondition(RepositorySearchEngine.ItemKeys.NAME.name(), op, value));
                } else if( RepositorySearchEngine.ItemKeys.PATH.name().equals(item.getKey()) ) {
                    orSearch.add(new SearchCondition(RepositorySearchEngine.ItemKeys.PATH.name(), op, value));
                } else if( RepositorySearchEngine.ItemKeys.SUBJECT.name().equals(item.getKey()) ) {
                    orSearch.add(new SearchCondition(RepositorySearchEngine.ItemKeys.SUBJECT.name(), op, value));
                } else if( RepositorySearchEngine.ItemKeys.TAGS.name().equals(item.getKey()) ) {
                    orSearch.add(new SearchCondition(RepositorySearchEngine.ItemKeys.TAGS.name(), op, value));
                } else if( RepositorySearchEngine.ItemKeys.TEXT.name().equals(item.getKey()) ) {
                    orSearch.add(new SearchCondition(RepositorySearchEngine.ItemKeys.TEXT.name(), op, value));
                } else if( RepositorySearchEngine.ItemKeys.TITLE.name().equals(item.getKey()) ) {
                    orSearch.add(new SearchCondition(RepositorySearchEngine.ItemKeys.TITLE.name(), op, value));
                } else {
                    // Unknown keys are only logged at info level and produce no condition.
                    if( RepositoryServerPlugin.LOGGER.isInfo() ) {
                        RepositoryServerPlugin.LOGGER
                            .info("invalid search TAG: (" + item.getKey() + ") with value :" + item.getValue());
                    }
                }
            }
        }

        // An empty Or group is not added, so a node whose criteria all produced no condition
        // yields an empty And group.
        if( !orSearch.isEmpty() ) {
            critGroup.add(orSearch);
        }

        // A leaf node's expression is its criteria group alone. For example, a parent with
        // children {NAME: "rep"} and {PATH: "/"} and no criteria of its own becomes
        // And(And(Or(NAME StartsWith "rep")), And(Or(PATH StartsWith "/"))).
        if( children.size() == 0 ) {
            topExpression = critGroup;
        } else if( criteria.size() > 0 ) {
            topExpression.add(critGroup);
        }

        // The command is built with an empty second map.
        return new SearchCommand(topExpression, new HashMap<String, String>());
    }

    /**
     * @param name the name to set
     */
    public void setName( String name ) {
        this.name = name;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Uses the first '[' and the first " TO ", and drops the last character as the closing
     * bracket. For example, "[a TO b]" gives min = substring(1, 2) = "a" and max = substring(6, 7)
     * = "b", which become GE "a" and LE "b". Without both markers, the raw value is matched with
     * Equals.
     */
    private SearchExpression toDateCondition( String key, Map.Entry<String, String> item ) {
        String valueStr = item.getValue();
        if( valueStr.indexOf('[') > -1 && valueStr.indexOf(" TO ") > -1 ) {
            AndSearchExpression date = new AndSearchExpression();
            String min = valueStr.substring(valueStr.indexOf('[') + 1, valueStr.indexOf(" TO "));
            String max = valueStr.substring(valueStr.indexOf(" TO ") + 4, valueStr.length() - 1);
            date.add(new SearchCondition(key, SearchCondition.SearchTermOperator.GE, min));
            date.add(new SearchCondition(key, SearchCondition.SearchTermOperator.LE, max));
            return date;
        }
        return new SearchCondition(key, SearchCondition.SearchTermOperator.Equals, item.getValue());
    }

}
