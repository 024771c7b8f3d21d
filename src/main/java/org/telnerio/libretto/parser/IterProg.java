package org.telnerio.libretto.parser;

import java.util.List;
import java.util.Map;

public class IterProg {

    public Map<String, List<Instruction>> code;
    // a map from states to list of instructions

}
