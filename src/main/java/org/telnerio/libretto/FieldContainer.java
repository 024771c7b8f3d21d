/*
 * Wraps an object with its own copy of named field values; getValue throws for unknown names.
 */
package org.telnerio.libretto;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * org.telnerio.libretto.FieldContainer.java
 */
public class FieldContainer extends ObjectContainer {

    private final Map<String,Object> fieldTable;

    FieldContainer(Object o, Map<String,Object> fields){
        obj = o;
        fieldTable = new HashMap<String, Object>();
        setFieldTable(fields);
    }
    
    /**
     * Copies entries, so later changes to the passed map do not show here; a key mapped to null
     * still counts as present.
     */
    void setFieldTable(Map<String,Object> fields){
    	fieldTable.clear();
    	for(Map.Entry<String,Object> f : fields.entrySet()){
    		fieldTable.put(f.getKey(),f.getValue());
    	}
    }

    public Object getValue(String field){
        if(fieldTable.containsKey(field)) return fieldTable.get(field);
        else throw new RuntimeException("Field '"+field+"' not found");
    }
    
    public Collection<String> getFields(){
        // Live key view; it changes when setFieldTable runs again.
        return fieldTable.keySet(); 
    }

}
