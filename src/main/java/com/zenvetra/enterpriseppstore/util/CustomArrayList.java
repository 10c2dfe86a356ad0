package com.zenvetra.enterpriseppstore.util;

import java.util.ArrayList;

/**
 * A list of package names.
 */
public class CustomArrayList extends ArrayList<String> {
}
