package com.dalralin.util.safe;

/**
 * The ids a licence record may carry: its types (products), its entry ids and its feature ids.
 */
public interface Activatable {
    /** products (record types) */
    long ENTERPRISE_EDITION = 3974885627L;
    long ADVANCED_EDITION = 3974885629L;
    long STANDARD_EDITION = 15873123L;

    /** entries: who the licence is for, the product name and version, creation and expiry time (ms) */
    long COMPANY_ENTRY = 3974883073L;
    long PRODUCT_ENTRY = 3974883074L;
    long CREATED_ENTRY = 3974883075L;
    long EXPIRES_ENTRY = 3974883076L;

    /** features: MySQL add-on (value 1: on) */
    long MYSQL_ADDON_FEATURE = 3974883329L;

    /** record flag of a trial licence */
    long TRIAL_FLAG = 1L;

    long[] knownTypes = {ENTERPRISE_EDITION, ADVANCED_EDITION, STANDARD_EDITION, 15873124L, 15873120L, 15873113L, 13L, 131L, 132L};
    long[] knownIds = {COMPANY_ENTRY, PRODUCT_ENTRY, CREATED_ENTRY, EXPIRES_ENTRY};
    long[] knownfeatureIds = {MYSQL_ADDON_FEATURE};
}
