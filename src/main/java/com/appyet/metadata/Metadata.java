/*
 * A plain data holder whose public fields are matched to the JSON keys by their exact names, so
 * renaming a field stops it from being read.
 */
package com.appyet.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's metadata, read with Gson from assets/metadata.json.
 */
public class Metadata {
    public MetadataSetting MetadataSetting;
    public MetadataTheme MetadataTheme;
    /**
     * The lists start empty, so a file that leaves out a list still gives an empty list rather
     * than null.
     */
    public List<MetadataModule> MetadataModules = new ArrayList<>();
    public List<MetadataModuleFeed> MetadataModuleFeeds = new ArrayList<>();
    public List<MetadataModuleFeedSql> MetadataModuleFeedSqls = new ArrayList<>();
}
