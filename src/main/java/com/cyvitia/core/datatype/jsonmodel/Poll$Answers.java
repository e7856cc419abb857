package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

/**
 * One poll answer. votes stays 0 when the key is missing.
 */
public class Poll$Answers {

        @Expose
        @Since(1.0)
        public String text;

        @Expose
        @Since(1.0)
        public int votes;

    }
