/*
 * Maps each SettingId to an Accessor that reads or writes one value inside a cloud Device.Settings
 * tree, and publishes these as the static settingsMap. Most entries are CompoundAccessor pairs: a
 * provider picks one advertiser list in Device.Advertisers, and an advertiser-level accessor reads
 * or writes one field on the first advertiser of that list. Writes build missing containers on the
 * way down, from the advertisers holder to the list and its first advertiser, and likewise
 * security, general settings and gpio. Apart from the NFC entry, which hands off to NfcUtils,
 * reads only walk the existing tree and create nothing. Generic advertisers are looked up by an
 * explicit index instead of by position. The whole table is filled once in the static initializer,
 * in a fixed insertion order.
 */
package com.estimote.mgmtsdk.connection.strategy.sync;

import com.estimote.coresdk.cloud.model.ConditionalBroadcasting;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.cloud.model.Device.Advertiser;
import com.estimote.coresdk.cloud.model.Device.BeaconAdvertiser;
import com.estimote.coresdk.cloud.model.Device.ConnectivityAdvertiser;
import com.estimote.coresdk.cloud.model.Device.EddystoneEidAdvertiser;
import com.estimote.coresdk.cloud.model.Device.EddystoneUidAdvertiser;
import com.estimote.coresdk.cloud.model.Device.EddystoneUrlAdvertiser;
import com.estimote.coresdk.cloud.model.Device.GenericAdvertiser;
import com.estimote.coresdk.cloud.model.Device.LinkNetworkAdvertiser;
import com.estimote.coresdk.cloud.model.Device.MeshAdvertiser;
import com.estimote.coresdk.cloud.model.Device.NearableAdvertiser;
import com.estimote.coresdk.cloud.model.Device.Security;
import com.estimote.coresdk.cloud.model.NearableMode;
import okio.ByteString;
import com.estimote.mgmtsdk.feature.nfc.internal.NfcUtils;
import com.estimote.mgmtsdk.feature.settings.api.Gpio;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.estimote.mgmtsdk.feature.settings.mapping.SettingId.*;

/**
 * All members are static, so the mapping is used through settingsMap without creating an instance.
 */
public class CloudSettingsMapping {

    /**
     * Selects one advertiser list in Device.Advertisers. get returns the list field, which may be
     * null. set installs a fresh list when get returned null. create makes an empty advertiser of
     * the list's element type, which findAdvertiser uses when the list is empty.
     */
    private interface AdvertiserProvider<T> {
        public List<T> get(Device.Advertisers advs);

        public void set(Device.Advertisers advs, List<T> adv);

        public T create();
    }

    /**
     * Reads or writes a single field of one advertiser. D narrows the advertiser to the subclass
     * that owns the field, so accessors typed on the base Advertiser, such as POWER_ACCESSOR, can
     * be paired with any provider, while one typed on NearableAdvertiser only fits the nearable
     * list.
     */
    private interface AdvertiserAccessor<T, D extends Advertiser> {
        public T read(D advertiser);

        public void write(D advertiser, T value);
    }

    /**
     * Contract stored in settingsMap. Values travel as Object and each implementation casts them
     * to the field's type, so passing a value of the wrong type fails with ClassCastException
     * inside write rather than at the call site.
     */
    public interface Accessor {
        public Object read(Device.Settings settings);

        public void write(Device.Settings settings, Object data);
    }

    // Returns the first advertiser in the list, creating one with index 1 when the list is empty.
    private static <T extends Advertiser> T findAdvertiser(List<T> advertisers, AdvertiserProvider<T> provider) {
        // Stays null only until one of the two branches assigns it, so the method never returns
        // null for a non-null list.
        T advertiser = null;
        if (advertisers.isEmpty()) {
            advertiser = provider.create();
            // Indexes start at 1 here, just as the generic advertiser entries below look up their
            // first instance, INSTANCE_0, as index 1.
            advertiser.index = 1;
            // Adding to the caller's list is what attaches the new advertiser to the settings.
            // CompoundAccessor.write has already stored that same list in settings.advertisers, so
            // later reads reach this object.
            advertisers.add(advertiser);
        } else {
            // Only element 0 is ever used on this path. Any further advertisers in the list are
            // neither read nor written, and the index of element 0 is not checked.
            advertiser = advertisers.get(0);
        }

        return advertiser;
    }

    /**
     * Write-side lookup of a generic advertiser by its index field. It first creates the
     * advertisers holder and the generic list if they are absent, then scans for a matching index,
     * and appends a new advertiser carrying that index if none matches. As a result, writing the
     * payload and then the interval for index 2 updates one shared object instead of creating two.
     */
    private static GenericAdvertiser findGenericAdvertiserAndCreate(Device.Settings settings, int index) {
        if (settings.advertisers == null) {
            settings.advertisers = new Device.Advertisers();
        }

        GenericAdvertiser advertiser = null;
        if (settings.advertisers.generic == null) {
            settings.advertisers.generic = new ArrayList<>();
        }

        // This is a linear scan where the first match wins. If two entries carry the same index,
        // only the earlier one is ever returned.
        for (GenericAdvertiser adv : settings.advertisers.generic) {
            if (adv.index == index) {
                advertiser = adv;
                break;
            }
        }

        if (advertiser == null) {
            advertiser = new GenericAdvertiser();
            // The advertiser is added to the list before its index is set. Because the list holds
            // the same reference, the index is visible through the list once it is assigned.
            settings.advertisers.generic.add(advertiser);
            advertiser.index = index;
        }

        return advertiser;
    }

    /**
     * Read-side counterpart of findGenericAdvertiserAndCreate. It returns null when the
     * advertisers holder is absent or no entry has the requested index, and it never adds anything
     * to the settings.
     */
    private static GenericAdvertiser findGenericAdvertiser(Device.Settings settings, int index) {
        if (settings.advertisers == null) {
            return null;
        }

        GenericAdvertiser advertiser = null;

        for (GenericAdvertiser adv : settings.advertisers.generic) {
            if (adv.index == index) {
                advertiser = adv;
                break;
            }
        }
        return advertiser;
    }

    /**
     * Declared with a raw type, so the diamond in each CompoundAccessor takes its element type
     * from the paired advertiser accessor. Every provider below repeats the same three methods
     * over a different list field of Device.Advertisers.
     */
    private static final AdvertiserProvider IBEACON_PROVIDER = new AdvertiserProvider<BeaconAdvertiser>() {

        @Override
        public List<BeaconAdvertiser> get(Device.Advertisers advs) {
            return advs.iBeacon;
        }

        @Override
        public void set(Device.Advertisers advs, List<BeaconAdvertiser> adv) {
            advs.iBeacon = adv;
        }

        @Override
        public BeaconAdvertiser create() {
            return new BeaconAdvertiser();
        }
    };

    /**
     * Eddystone-UID list. It is paired with the shared enable, interval and power accessors and
     * with the instance and namespace string accessors.
     */
    private static final AdvertiserProvider EDDYSTONE_UID_PROVIDER = new AdvertiserProvider<EddystoneUidAdvertiser>() {

        @Override
        public List<EddystoneUidAdvertiser> get(Device.Advertisers advs) {
            return advs.eddystoneUid;
        }

        @Override
        public void set(Device.Advertisers advs, List<EddystoneUidAdvertiser> adv) {
            advs.eddystoneUid = adv;
        }

        @Override
        public EddystoneUidAdvertiser create() {
            return new EddystoneUidAdvertiser();
        }
    };

    /**
     * Eddystone-URL list. It is paired with the shared enable, interval and power accessors and
     * with the URL string accessor.
     */
    private static final AdvertiserProvider EDDYSTONE_URL_PROVIDER = new AdvertiserProvider<EddystoneUrlAdvertiser>() {

        @Override
        public List<EddystoneUrlAdvertiser> get(Device.Advertisers advs) {
            return advs.eddystoneUrl;
        }

        @Override
        public void set(Device.Advertisers advs, List<EddystoneUrlAdvertiser> adv) {
            advs.eddystoneUrl = adv;
        }

        @Override
        public EddystoneUrlAdvertiser create() {
            return new EddystoneUrlAdvertiser();
        }
    };

    /**
     * Uses the base Advertiser type because the Eddystone telemetry entries only pair it with the
     * enable, interval and power accessors, all of which are typed on Advertiser.
     */
    private static final AdvertiserProvider EDDYSTONE_TLM_PROVIDER = new AdvertiserProvider<Advertiser>() {

        @Override
        public List<Advertiser> get(Device.Advertisers advs) {
            return advs.eddystoneTelemetry;
        }

        @Override
        public void set(Device.Advertisers advs, List<Advertiser> adv) {
            advs.eddystoneTelemetry = adv;
        }

        @Override
        public Advertiser create() {
            return new Advertiser();
        }
    };

    /**
     * Eddystone-EID list, which holds the rotation scaler and identity key fields as well as the
     * shared ones.
     */
    private static final AdvertiserProvider EDDYSTONE_EID_PROVIDER = new AdvertiserProvider<EddystoneEidAdvertiser>() {

        @Override
        public List<EddystoneEidAdvertiser> get(Device.Advertisers advs) {
            return advs.eddystoneEid;
        }

        @Override
        public void set(Device.Advertisers advs, List<EddystoneEidAdvertiser> adv) {
            advs.eddystoneEid = adv;
        }

        @Override
        public EddystoneEidAdvertiser create() {
            return new EddystoneEidAdvertiser();
        }
    };

    /**
     * Targets the estimoteTelemetry list, which is separate from the eddystoneTelemetry list above
     * even though both use plain Advertiser elements.
     */
    private static final AdvertiserProvider TELEMETRY_PROVIDER = new AdvertiserProvider<Advertiser>() {

        @Override
        public List<Advertiser> get(Device.Advertisers advs) {
            return advs.estimoteTelemetry;
        }

        @Override
        public void set(Device.Advertisers advs, List<Advertiser> adv) {
            advs.estimoteTelemetry = adv;
        }

        @Override
        public Advertiser create() {
            return new Advertiser();
        }
    };

    /**
     * Targets the estimoteLocation list and uses plain Advertiser elements, like the telemetry
     * provider.
     */
    private static final AdvertiserProvider LOCATION_PROVIDER = new AdvertiserProvider<Advertiser>() {

        @Override
        public List<Advertiser> get(Device.Advertisers advs) {
            return advs.estimoteLocation;
        }

        @Override
        public void set(Device.Advertisers advs, List<Advertiser> adv) {
            advs.estimoteLocation = adv;
        }

        @Override
        public Advertiser create() {
            return new Advertiser();
        }
    };

    /**
     * Nearable list. Its advertisers carry the broadcasting scheme, UUID, major, minor and
     * Eddystone URL fields read and written below.
     */
    private static final AdvertiserProvider NEARABLE_PROVIDER = new AdvertiserProvider<NearableAdvertiser>() {

        @Override
        public List<NearableAdvertiser> get(Device.Advertisers advs) {
            return advs.nearable;
        }

        @Override
        public void set(Device.Advertisers advs, List<NearableAdvertiser> adv) {
            advs.nearable = adv;
        }

        @Override
        public NearableAdvertiser create() {
            return new NearableAdvertiser();
        }
    };

    /**
     * Mesh list. Every mesh entry in the static block goes through this provider, so all mesh
     * settings land on one first MeshAdvertiser.
     */
    private static final AdvertiserProvider MESH_PROVIDER = new AdvertiserProvider<MeshAdvertiser>() {

        @Override
        public List<MeshAdvertiser> get(Device.Advertisers advs) {
            return advs.mesh;
        }

        @Override
        public void set(Device.Advertisers advs, List<MeshAdvertiser> adv) {
            advs.mesh = adv;
        }

        @Override
        public MeshAdvertiser create() {
            return new MeshAdvertiser();
        }
    };

    /**
     * Link-network list. It is shared by the power, enable and interval entries and by the period,
     * domain and link id entries.
     */
    private static final AdvertiserProvider LINK_NETWORK_PROVIDER = new AdvertiserProvider<LinkNetworkAdvertiser>() {

        @Override
        public List<LinkNetworkAdvertiser> get(Device.Advertisers advs) {
            return advs.linkNetwork;
        }

        @Override
        public void set(Device.Advertisers advs, List<LinkNetworkAdvertiser> adv) {
            advs.linkNetwork = adv;
        }

        @Override
        public LinkNetworkAdvertiser create() {
            return new LinkNetworkAdvertiser();
        }
    };

    /**
     * Connectivity list. The interval, power, shake-to-connect and near-to-connect entries all go
     * through this provider, so they share the first connectivity advertiser.
     */
    private static final AdvertiserProvider CONNECTIVITY_PROVIDER = new AdvertiserProvider<ConnectivityAdvertiser>() {

        @Override
        public List<ConnectivityAdvertiser> get(Device.Advertisers advs) {
            return advs.connectivity;
        }

        @Override
        public void set(Device.Advertisers advs, List<ConnectivityAdvertiser> adv) {
            advs.connectivity = adv;
        }

        @Override
        public ConnectivityAdvertiser create() {
            return new ConnectivityAdvertiser();
        }
    };

    /**
     * Typed on the base Advertiser so that one instance serves every provider whose advertisers
     * expose power.
     */
    private static final AdvertiserAccessor<Integer, Advertiser> POWER_ACCESSOR = new AdvertiserAccessor<Integer, Advertiser>() {

        @Override
        public Integer read(Advertiser advertiser) {
            return advertiser.power;
        }

        @Override
        public void write(Advertiser advertiser, Integer value) {
            advertiser.power = value;
        }
    };

    /**
     * Shared interval accessor, paired with the iBeacon, Eddystone, connectivity, telemetry,
     * location, nearable and link-network providers.
     */
    private static final AdvertiserAccessor<Integer, Advertiser> INTERVAL_ACCESSOR = new AdvertiserAccessor<Integer, Advertiser>() {

        @Override
        public Integer read(Advertiser advertiser) {
            return advertiser.interval;
        }

        @Override
        public void write(Advertiser advertiser, Integer value) {
            advertiser.interval = value;
        }
    };

    /**
     * Because D is NearableAdvertiser, this accessor can only be combined with NEARABLE_PROVIDER.
     */
    private static final AdvertiserAccessor<NearableMode, NearableAdvertiser> NEARABLE_MODE_ACCESSOR = new AdvertiserAccessor<NearableMode, NearableAdvertiser>() {

        @Override
        public NearableMode read(NearableAdvertiser advertiser) {
            return advertiser.broadcastingScheme;
        }

        @Override
        public void write(NearableAdvertiser advertiser, NearableMode value) {
            advertiser.broadcastingScheme = value;
        }
    };

    /**
     * Shared enable flag accessor, used by each *_ENABLE or *_EN entry whose advertiser type is
     * the base Advertiser or a subclass of it.
     */
    private static final AdvertiserAccessor<Boolean, Advertiser> ENABLED_ACCESSOR = new AdvertiserAccessor<Boolean, Advertiser>() {

        @Override
        public Boolean read(Advertiser advertiser) {
            return advertiser.enabled;
        }

        @Override
        public void write(Advertiser advertiser, Boolean value) {
            advertiser.enabled = value;
        }
    };

    /**
     * Joins a list provider to a field accessor so that one SettingId addresses one field on the
     * first advertiser of one list.
     */
    private static class CompoundAccessor<T, D extends Advertiser> implements Accessor {

        private AdvertiserProvider<D> provider;
        private AdvertiserAccessor<T, D> accessor;

        public CompoundAccessor(AdvertiserProvider<D> provider, AdvertiserAccessor<T, D> accessor) {
            this.accessor = accessor;
            this.provider = provider;
        }

        @Override
        public Object read(Device.Settings settings) {
            // Read creates nothing. It follows settings.advertisers to the provider's list and
            // takes element 0, so it relies on that path already existing, either from an earlier
            // write or from settings that arrived populated.
            List<D> adv = provider.get(settings.advertisers);
            return accessor.read(adv.get(0));
        }

        @Override
        public void write(Device.Settings settings, Object value) {
            // Each level is created only when it is missing, so existing advertisers and their
            // other fields are kept.
            if(settings.advertisers == null) {
                settings.advertisers = new Device.Advertisers();
            }

            List<D> adv = provider.get(settings.advertisers);
            if(adv == null) {
                // A newly created list has to be stored back through the provider. Without set,
                // the advertiser that findAdvertiser adds would sit in a list that the settings
                // never reference.
                adv = new ArrayList<>();
                provider.set(settings.advertisers, adv);
            }

            @SuppressWarnings("unchecked")
            T t = (T) value;
            accessor.write(findAdvertiser(adv, provider), t);
        }
    }

    /**
     * A public, mutable static map. LinkedHashMap keeps the order of the first put for each key,
     * so iteration follows the order of the static block. A later put for the same key replaces
     * the value but keeps its original position.
     */
    public static Map<SettingId, Accessor> settingsMap = new LinkedHashMap<>();

    static {

        // iBeacon entries: all of them address the first element of advs.iBeacon, creating it with
        // index 1 on the first write.
        settingsMap.put(IBEACON_ENABLE, new CompoundAccessor<>(IBEACON_PROVIDER, ENABLED_ACCESSOR));
        // The UUID object is stored as given and returned as the same reference.
        settingsMap.put(IBEACON_UUID, new CompoundAccessor<>(IBEACON_PROVIDER, new AdvertiserAccessor<UUID, BeaconAdvertiser>() {

            @Override
            public UUID read(BeaconAdvertiser advertiser) {
                return advertiser.uuid;
            }

            @Override
            public void write(BeaconAdvertiser advertiser, UUID value) {
                advertiser.uuid = value;
            }
        }));
        settingsMap.put(IBEACON_MAJOR, new CompoundAccessor<>(IBEACON_PROVIDER, new AdvertiserAccessor<Integer, BeaconAdvertiser>() {

            @Override
            public Integer read(BeaconAdvertiser advertiser) {
                return advertiser.major;
            }

            @Override
            public void write(BeaconAdvertiser advertiser, Integer value) {
                advertiser.major = value;
            }
        }));

        settingsMap.put(IBEACON_MINOR, new CompoundAccessor<>(IBEACON_PROVIDER, new AdvertiserAccessor<Integer, BeaconAdvertiser>() {

            @Override
            public Integer read(BeaconAdvertiser advertiser) {
                return advertiser.minor;
            }

            @Override
            public void write(BeaconAdvertiser advertiser, Integer value) {
                advertiser.minor = value;
            }
        }));

        settingsMap.put(IBEACON_NON_STRICT_MODE, new CompoundAccessor<>(IBEACON_PROVIDER, new AdvertiserAccessor<Boolean, BeaconAdvertiser>() {

            @Override
            public Boolean read(BeaconAdvertiser advertiser) {
                return advertiser.nonStrictMode;
            }

            @Override
            public void write(BeaconAdvertiser advertiser, Boolean value) {
                advertiser.nonStrictMode = value;
            }
        }));

        settingsMap.put(IBEACON_ADVERTISING_INTERVAL, new CompoundAccessor<>(IBEACON_PROVIDER, INTERVAL_ACCESSOR));
        settingsMap.put(IBEACON_TX_POWER, new CompoundAccessor<>(IBEACON_PROVIDER, POWER_ACCESSOR));
        // The read side goes straight through advertiser.security, while the write side creates a
        // Security object when it is missing.
        settingsMap.put(IBEACON_SECURE_UUID_ENABLE, new CompoundAccessor<>(IBEACON_PROVIDER, new AdvertiserAccessor<Boolean, BeaconAdvertiser>() {

            @Override
            public Boolean read(BeaconAdvertiser advertiser) {
                return advertiser.security.enabled;
            }

            @Override
            public void write(BeaconAdvertiser advertiser, Boolean value) {
                // The Security object is created on whichever write happens first, enable or
                // rotation scaler. Both settings then share that object on the first iBeacon
                // advertiser.
                if(advertiser.security == null) {
                    advertiser.security = new Security();
                }
                advertiser.security.enabled = value;
            }
        }));

        settingsMap.put(IBEACON_SECURE_UUID_ROTATION_PERIOD_SCALER, new CompoundAccessor<>(IBEACON_PROVIDER, new AdvertiserAccessor<Integer, BeaconAdvertiser>() {

            @Override
            public Integer read(BeaconAdvertiser advertiser) {
                return advertiser.security.intervalScaler;
            }

            @Override
            public void write(BeaconAdvertiser advertiser, Integer value) {
                // Same lazy creation as the enable entry, so the scaler can be written before or
                // after the enable flag.
                if(advertiser.security == null) {
                    advertiser.security = new Security();
                }
                advertiser.security.intervalScaler = value;
            }
        }));

        // Eddystone-UID entries: namespace and instance are kept as plain strings, with no parsing
        // or length check at this layer.
        settingsMap.put(EDDYSTONE_UID_ENABLE, new CompoundAccessor<>(EDDYSTONE_UID_PROVIDER, ENABLED_ACCESSOR));
        settingsMap.put(EDDYSTONE_UID_INSTANCE_ID, new CompoundAccessor<>(EDDYSTONE_UID_PROVIDER, new AdvertiserAccessor<String, EddystoneUidAdvertiser>() {

            @Override
            public String read(EddystoneUidAdvertiser advertiser) {
                return advertiser.instance;
            }

            @Override
            public void write(EddystoneUidAdvertiser advertiser, String value) {
                advertiser.instance = value;
            }
        }));

        settingsMap.put(EDDYSTONE_UID_NAMESPACE_ID, new CompoundAccessor<>(EDDYSTONE_UID_PROVIDER, new AdvertiserAccessor<String, EddystoneUidAdvertiser>() {

            @Override
            public String read(EddystoneUidAdvertiser advertiser) {
                return advertiser.namespace;
            }

            @Override
            public void write(EddystoneUidAdvertiser advertiser, String value) {
                advertiser.namespace = value;
            }
        }));
        settingsMap.put(EDDYSTONE_UID_ADVERTISING_INTERVAL, new CompoundAccessor<>(EDDYSTONE_UID_PROVIDER, INTERVAL_ACCESSOR));
        settingsMap.put(EDDYSTONE_UID_TX_POWER, new CompoundAccessor<>(EDDYSTONE_UID_PROVIDER, POWER_ACCESSOR));

        // Eddystone-URL entries address the first element of the eddystoneUrl list.
        settingsMap.put(EDDYSTONE_URL_ENABLE, new CompoundAccessor<>(EDDYSTONE_URL_PROVIDER, ENABLED_ACCESSOR));
        settingsMap.put(EDDYSTONE_URL_DATA, new CompoundAccessor<>(EDDYSTONE_URL_PROVIDER, new AdvertiserAccessor<String, EddystoneUrlAdvertiser>() {

            @Override
            public String read(EddystoneUrlAdvertiser advertiser) {
                return advertiser.url;
            }

            @Override
            public void write(EddystoneUrlAdvertiser advertiser, String value) {
                // The URL string is stored exactly as passed, with no encoding at this layer.
                advertiser.url = value;
            }
        }));
        settingsMap.put(EDDYSTONE_URL_ADVERTISING_INTERVAL, new CompoundAccessor<>(EDDYSTONE_URL_PROVIDER, INTERVAL_ACCESSOR));
        settingsMap.put(EDDYSTONE_URL_TX_POWER, new CompoundAccessor<>(EDDYSTONE_URL_PROVIDER, POWER_ACCESSOR));

        // Eddystone-EID entries address the first element of the eddystoneEid list.
        settingsMap.put(EDDYSTONE_EID_ENABLE, new CompoundAccessor<>(EDDYSTONE_EID_PROVIDER, ENABLED_ACCESSOR));
        settingsMap.put(EDDYSTONE_EID_ADVERTISING_INTERVAL, new CompoundAccessor<>(EDDYSTONE_EID_PROVIDER, INTERVAL_ACCESSOR));
        settingsMap.put(EDDYSTONE_EID_TX_POWER, new CompoundAccessor<>(EDDYSTONE_EID_PROVIDER, POWER_ACCESSOR));
        // This scaler lives directly on the EID advertiser, unlike the iBeacon one, which sits
        // inside a Security object.
        settingsMap.put(EDDYSTONE_EID_ROTATION_PERIOD_SCALER, new CompoundAccessor<>(EDDYSTONE_EID_PROVIDER, new AdvertiserAccessor<Integer, EddystoneEidAdvertiser>() {

            @Override
            public Integer read(EddystoneEidAdvertiser advertiser) {
                return advertiser.intervalScaler;
            }

            @Override
            public void write(EddystoneEidAdvertiser advertiser, Integer value) {
                advertiser.intervalScaler = value;
            }
        }));
        settingsMap.put(EDDYSTONE_EID_IDENTITY_KEY, new CompoundAccessor<>(EDDYSTONE_EID_PROVIDER, new AdvertiserAccessor<String, EddystoneEidAdvertiser>() {

            @Override
            public String read(EddystoneEidAdvertiser advertiser) {
                return advertiser.identityKey;
            }

            @Override
            public void write(EddystoneEidAdvertiser advertiser, String value) {
                // The identity key is stored as the string it was given.
                advertiser.identityKey = value;
            }
        }));

        // Eddystone telemetry entries use only the shared enable, interval and power accessors.
        settingsMap.put(EDDYSTONE_TLM_ENABLE, new CompoundAccessor<>(EDDYSTONE_TLM_PROVIDER, ENABLED_ACCESSOR));
        settingsMap.put(EDDYSTONE_TLM_ADVERTISING_INTERVAL, new CompoundAccessor<>(EDDYSTONE_TLM_PROVIDER, INTERVAL_ACCESSOR));
        settingsMap.put(EDDYSTONE_TLM_TX_POWER, new CompoundAccessor<>(EDDYSTONE_TLM_PROVIDER, POWER_ACCESSOR));

        // The setting named INSTANCE_0 is looked up as generic advertiser index 1. Likewise,
        // INSTANCE_1 maps to 2 and INSTANCE_2 maps to 3.
        settingsMap.put(GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_DATA, new Accessor() {

            @Override
            public void write(Device.Settings settings, Object value) {
                GenericAdvertiser adv = findGenericAdvertiserAndCreate(settings, 1);
                // Raw bytes are stored as a lowercase hex string, so the bytes 0x02 and 0x1A
                // become "021a". The value has to be a byte[], otherwise the cast throws.
                adv.payload = ByteString.of((byte[]) value).hex();
            }

            @Override
            public Object read(Device.Settings settings) {
                GenericAdvertiser adv = findGenericAdvertiser(settings, 1);
                // Reverses the write: decodeHex turns "021a" back into the two bytes 0x02 and
                // 0x1A, returned as a new array.
                return ByteString.decodeHex(adv.payload).toByteArray();
            }
        });

        settingsMap.put(GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_INTERVAL, new Accessor() {

            @Override
            public void write(Device.Settings settings, Object value) {
                GenericAdvertiser adv = findGenericAdvertiserAndCreate(settings, 1);
                // The interval goes onto the same index-1 advertiser that the payload entry writes
                // to, creating it if this write comes first.
                adv.interval = (Integer) value;
            }

            @Override
            public Object read(Device.Settings settings) {
                GenericAdvertiser adv = findGenericAdvertiser(settings, 1);
                return adv.interval;
            }
        });

        settingsMap.put(GENERIC_ADVERTISER_INSTANCE_0_TX_POWER, new Accessor() {

            @Override
            public void write(Device.Settings settings, Object value) {
                GenericAdvertiser adv = findGenericAdvertiserAndCreate(settings, 1);
                // Power for index 1 is stored alongside the payload and interval of that same
                // generic advertiser.
                adv.power = (Integer) value;
            }

            @Override
            public Object read(Device.Settings settings) {
                GenericAdvertiser adv = findGenericAdvertiser(settings, 1);
                return adv.power;
            }
        });

        // Second generic instance, stored under index 2. Its payload uses the same hex round trip
        // as instance 0.
        settingsMap.put(GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_DATA, new Accessor() {

            @Override
            public void write(Device.Settings settings, Object value) {
                GenericAdvertiser adv = findGenericAdvertiserAndCreate(settings, 2);
                adv.payload = ByteString.of((byte[]) value).hex();
            }

            @Override
            public Object read(Device.Settings settings) {
                GenericAdvertiser adv = findGenericAdvertiser(settings, 2);
                return ByteString.decodeHex(adv.payload).toByteArray();
            }
        });

        // Interval for generic index 2.
        settingsMap.put(GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_INTERVAL, new Accessor() {

            @Override
            public void write(Device.Settings settings, Object value) {
                GenericAdvertiser adv = findGenericAdvertiserAndCreate(settings, 2);
                adv.interval = (Integer) value;
            }

            @Override
            public Object read(Device.Settings settings) {
                GenericAdvertiser adv = findGenericAdvertiser(settings, 2);
                return adv.interval;
            }
        });

        // TX power for generic index 2.
        settingsMap.put(GENERIC_ADVERTISER_INSTANCE_1_TX_POWER, new Accessor() {

            @Override
            public void write(Device.Settings settings, Object value) {
                GenericAdvertiser adv = findGenericAdvertiserAndCreate(settings, 2);
                adv.power = (Integer) value;
            }

            @Override
            public Object read(Device.Settings settings) {
                GenericAdvertiser adv = findGenericAdvertiser(settings, 2);
                return adv.power;
            }
        });

        // Third generic instance, stored under index 3. Its payload uses the same hex round trip
        // as instance 0.
        settingsMap.put(GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_DATA, new Accessor() {

            @Override
            public void write(Device.Settings settings, Object value) {
                GenericAdvertiser adv = findGenericAdvertiserAndCreate(settings, 3);
                adv.payload = ByteString.of((byte[]) value).hex();
            }

            @Override
            public Object read(Device.Settings settings) {
                GenericAdvertiser adv = findGenericAdvertiser(settings, 3);
                return ByteString.decodeHex(adv.payload).toByteArray();
            }
        });

        // Interval for generic index 3.
        settingsMap.put(GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_INTERVAL, new Accessor() {

            @Override
            public void write(Device.Settings settings, Object value) {
                GenericAdvertiser adv = findGenericAdvertiserAndCreate(settings, 3);
                adv.interval = (Integer) value;
            }

            @Override
            public Object read(Device.Settings settings) {
                GenericAdvertiser adv = findGenericAdvertiser(settings, 3);
                return adv.interval;
            }
        });

        // TX power for generic index 3.
        settingsMap.put(GENERIC_ADVERTISER_INSTANCE_2_TX_POWER, new Accessor() {

            @Override
            public void write(Device.Settings settings, Object value) {
                GenericAdvertiser adv = findGenericAdvertiserAndCreate(settings, 3);
                adv.power = (Integer) value;
            }

            @Override
            public Object read(Device.Settings settings) {
                GenericAdvertiser adv = findGenericAdvertiser(settings, 3);
                return adv.power;
            }
        });

        // Connectivity interval and power reuse the shared accessors on the first connectivity
        // advertiser.
        settingsMap.put(CONNECTIVITY_ADVERTISING_INTERVAL, new CompoundAccessor<>(CONNECTIVITY_PROVIDER, INTERVAL_ACCESSOR));
        settingsMap.put(CONNECTIVITY_TX_POWER, new CompoundAccessor<>(CONNECTIVITY_PROVIDER, POWER_ACCESSOR));

        // Estimote telemetry entries use the estimoteTelemetry list, not the Eddystone telemetry
        // one.
        settingsMap.put(TELEMETRY_EN, new CompoundAccessor<>(TELEMETRY_PROVIDER, ENABLED_ACCESSOR));
        settingsMap.put(TELEMETRY_ADVERTISING_INTERVAL, new CompoundAccessor<>(TELEMETRY_PROVIDER, INTERVAL_ACCESSOR));
        settingsMap.put(TELEMETRY_TX_POWER, new CompoundAccessor<>(TELEMETRY_PROVIDER, POWER_ACCESSOR));

        // Location entries use the estimoteLocation list with the shared accessors.
        settingsMap.put(LOCATION_EN, new CompoundAccessor<>(LOCATION_PROVIDER, ENABLED_ACCESSOR));
        settingsMap.put(LOCATION_ADVERTISING_INTERVAL, new CompoundAccessor<>(LOCATION_PROVIDER, INTERVAL_ACCESSOR));
        settingsMap.put(LOCATION_TX_POWER, new CompoundAccessor<>(LOCATION_PROVIDER, POWER_ACCESSOR));



        // Nearable entries all share the first advertiser in the nearable list.
        settingsMap.put(NEARABLE_BROADCASTING_SCHEME, new CompoundAccessor<>(NEARABLE_PROVIDER, NEARABLE_MODE_ACCESSOR));
        settingsMap.put(NEARABLE_INTERVAL, new CompoundAccessor<>(NEARABLE_PROVIDER, INTERVAL_ACCESSOR));
        settingsMap.put(NEARABLE_TX_POWER, new CompoundAccessor<>(NEARABLE_PROVIDER, POWER_ACCESSOR));

        // The nearable UUID is stored on the nearable advertiser and is independent of the iBeacon
        // UUID.
        settingsMap.put(NEARABLE_UUID, new CompoundAccessor<>(NEARABLE_PROVIDER, new AdvertiserAccessor<UUID, NearableAdvertiser>() {

            @Override
            public UUID read(NearableAdvertiser advertiser) {
                return advertiser.uuid;
            }

            @Override
            public void write(NearableAdvertiser advertiser, UUID value) {
                advertiser.uuid = value;
            }
        }));
        settingsMap.put(NEARABLE_MINOR, new CompoundAccessor<>(NEARABLE_PROVIDER, new AdvertiserAccessor<Integer, NearableAdvertiser>() {

            @Override
            public Integer read(NearableAdvertiser advertiser) {
                return advertiser.minor;
            }

            @Override
            public void write(NearableAdvertiser advertiser, Integer value) {
                advertiser.minor = value;
            }
        }));
        settingsMap.put(NEARABLE_MAJOR, new CompoundAccessor<>(NEARABLE_PROVIDER, new AdvertiserAccessor<Integer, NearableAdvertiser>() {

            @Override
            public Integer read(NearableAdvertiser advertiser) {
                return advertiser.major;
            }

            @Override
            public void write(NearableAdvertiser advertiser, Integer value) {
                advertiser.major = value;
            }
        }));
        // This Eddystone URL is a field of the nearable advertiser and does not touch the
        // eddystoneUrl advertiser list.
        settingsMap.put(NEARABLE_EDDYSTONE_URL, new CompoundAccessor<>(NEARABLE_PROVIDER, new AdvertiserAccessor<String, NearableAdvertiser>() {

            @Override
            public String read(NearableAdvertiser advertiser) {
                return advertiser.eddystoneUrl;
            }

            @Override
            public void write(NearableAdvertiser advertiser, String value) {
                advertiser.eddystoneUrl = value;
            }
        }));

        // General-settings entries follow one pattern: write creates Device.GeneralSettings when
        // it is missing, and read goes straight through settings.generalSettings.
        settingsMap.put(MOTION_DETECTION_ENABLE, new Accessor() {

            @Override
            public Object read(Device.Settings settings) {
                return settings.generalSettings.motionDetection;
            }

            @Override
            public void write(Device.Settings settings, Object data) {
                if(settings.generalSettings == null) {
                    settings.generalSettings = new Device.GeneralSettings();
                }

                // The value must be a Boolean, otherwise the cast throws ClassCastException.
                settings.generalSettings.motionDetection = (Boolean) data;
            }
        });

        settingsMap.put(DARK_TO_SLEEP_ENABLE, new Accessor() {

            @Override
            public Object read(Device.Settings settings) {
                return settings.generalSettings.darkToSleepEnabled;
            }

            @Override
            public void write(Device.Settings settings, Object data) {
                if(settings.generalSettings == null) {
                    settings.generalSettings = new Device.GeneralSettings();
                }

                settings.generalSettings.darkToSleepEnabled = (Boolean) data;
            }
        });

        // The threshold must be passed as a boxed Float. An Integer or Double is not converted and
        // fails the cast.
        settingsMap.put(DARK_TO_SLEEP_THRESHOLD, new Accessor() {

            @Override
            public Object read(Device.Settings settings) {
                return settings.generalSettings.darkToSleepThreshold;
            }

            @Override
            public void write(Device.Settings settings, Object data) {
                if(settings.generalSettings == null) {
                    settings.generalSettings = new Device.GeneralSettings();
                }

                settings.generalSettings.darkToSleepThreshold = (Float) data;
            }
        });

        // The ConditionalBroadcasting object is stored by reference, as given.
        settingsMap.put(CONDITIONAL_BROADCASTING, new Accessor() {

            @Override
            public Object read(Device.Settings settings) {
                return settings.generalSettings.conditionalBroadcasting;
            }

            @Override
            public void write(Device.Settings settings, Object data) {
                if(settings.generalSettings == null) {
                    settings.generalSettings = new Device.GeneralSettings();
                }

                // Casting to ConditionalBroadcasting means any other type throws here, after
                // generalSettings may already have been created.
                settings.generalSettings.conditionalBroadcasting = (ConditionalBroadcasting) data;
            }
        });

        settingsMap.put(FLIP_TO_SLEEP_ENABLE, new Accessor() {

            @Override
            public Object read(Device.Settings settings) {
                return settings.generalSettings.flipToSleepEnabled;
            }

            @Override
            public void write(Device.Settings settings, Object data) {
                if(settings.generalSettings == null) {
                    settings.generalSettings = new Device.GeneralSettings();
                }

                settings.generalSettings.flipToSleepEnabled = (Boolean) data;
            }
        });

        settingsMap.put(MOTION_ONLY_ADVERTISING_ENABLE, new Accessor() {

            @Override
            public Object read(Device.Settings settings) {
                return settings.generalSettings.motionOnlyEnabled;
            }

            @Override
            public void write(Device.Settings settings, Object data) {
                if(settings.generalSettings == null) {
                    settings.generalSettings = new Device.GeneralSettings();
                }

                settings.generalSettings.motionOnlyEnabled = (Boolean) data;
            }
        });

        // Same lazy-creation pattern as the other general-settings flags.
        settingsMap.put(SMART_POWER_MODE_ENABLE, new Accessor() {

            @Override
            public Object read(Device.Settings settings) {
                return settings.generalSettings.smartPowerModeEnabled;
            }

            @Override
            public void write(Device.Settings settings, Object data) {
                if(settings.generalSettings == null) {
                    settings.generalSettings = new Device.GeneralSettings();
                }

                settings.generalSettings.smartPowerModeEnabled = (Boolean) data;
            }
        });

        // As with the dark-to-sleep threshold, the offset must be a boxed Float.
        settingsMap.put(TEMPERATURE_OFFSET, new Accessor() {

            @Override
            public Object read(Device.Settings settings) {
                return settings.generalSettings.temperatureOffset;
            }

            @Override
            public void write(Device.Settings settings, Object data) {
                if(settings.generalSettings == null) {
                    settings.generalSettings = new Device.GeneralSettings();
                }

                settings.generalSettings.temperatureOffset = (Float) data;
            }
        });

        settingsMap.put(EDDYSTONE_CONFIGURATION_SERVICE_ENABLE, new Accessor() {

            @Override
            public Object read(Device.Settings settings) {
                return settings.generalSettings.eddystoneConfigurationServiceEnabled;
            }

            @Override
            public void write(Device.Settings settings, Object data) {
                if(settings.generalSettings == null) {
                    settings.generalSettings = new Device.GeneralSettings();
                }

                settings.generalSettings.eddystoneConfigurationServiceEnabled = (Boolean) data;
            }
        });

        // Conversion in both directions is left to NfcUtils. This entry neither creates nor reads
        // any part of settings itself.
        settingsMap.put(NFC_DATA, new Accessor() {

            @Override
            public Object read(Device.Settings settings) {
                return NfcUtils.readNdefMessageFromSettings(settings);
            }

            @Override
            public void write(Device.Settings settings, Object data) {
                NfcUtils.writeNdefMessageToSettings(settings, data);
            }
        });

        // The delay must be a boxed Integer.
        settingsMap.put(MOTION_ONLY_ADVERTISING_DELAY, new Accessor() {

            @Override
            public Object read(Device.Settings settings) {
                return settings.generalSettings.motionOnlyDelay;
            }

            @Override
            public void write(Device.Settings settings, Object data) {
                if(settings.generalSettings == null) {
                    settings.generalSettings = new Device.GeneralSettings();
                }

                settings.generalSettings.motionOnlyDelay = (Integer) data;
            }
        });

        // The list is stored as the same object that was passed in. The unchecked cast verifies
        // only that the value is a List, not that its elements are Integers.
        settingsMap.put(MAGNETOMETER_CALIBRATION_DATA, new Accessor() {

            @Override
            public Object read(Device.Settings settings) {
                return settings.generalSettings.magnetometerSettings;
            }

            @Override
            public void write(Device.Settings settings, Object data) {
                if(settings.generalSettings == null) {
                    settings.generalSettings = new Device.GeneralSettings();
                }

                @SuppressWarnings("unchecked")
                List<Integer> value = (List<Integer>) data;

                settings.generalSettings.magnetometerSettings = value;
            }
        });

        // Both connect flags live on the first connectivity advertiser, which is shared with the
        // connectivity interval and power entries.
        settingsMap.put(SHAKE_TO_CONNECT_ENABLE, new CompoundAccessor<>(CONNECTIVITY_PROVIDER, new AdvertiserAccessor<Boolean, ConnectivityAdvertiser>() {
            @Override
            public Boolean read(ConnectivityAdvertiser advertiser) {
                return advertiser.shakeToConnectEnabled;
            }

            @Override
            public void write(ConnectivityAdvertiser advertiser, Boolean value) {
                advertiser.shakeToConnectEnabled = value;
            }
        }));

        settingsMap.put(NEAR_TO_CONNECT_ENABLE, new CompoundAccessor<>(CONNECTIVITY_PROVIDER, new AdvertiserAccessor<Boolean, ConnectivityAdvertiser>() {
            @Override
            public Boolean read(ConnectivityAdvertiser advertiser) {
                return advertiser.nearToConnectEnabled;
            }

            @Override
            public void write(ConnectivityAdvertiser advertiser, Boolean value) {
                advertiser.nearToConnectEnabled = value;
            }
        }));

        settingsMap.put(NEAR_TO_CONNECT_ENABLE, new CompoundAccessor<>(CONNECTIVITY_PROVIDER, new AdvertiserAccessor<Boolean, ConnectivityAdvertiser>() {
            @Override
            public Boolean read(ConnectivityAdvertiser advertiser) {
                return advertiser.nearToConnectEnabled;
            }

            @Override
            public void write(ConnectivityAdvertiser advertiser, Boolean value) {
                advertiser.nearToConnectEnabled = value;
            }
        }));

        // Mesh entries each use their own accessor on MeshAdvertiser, and all of them address the
        // first element of the mesh list.
        settingsMap.put(MESH_NET_KEY, new CompoundAccessor<>(MESH_PROVIDER, new AdvertiserAccessor<String, MeshAdvertiser>() {
            @Override
            public String read(MeshAdvertiser advertiser) {
                return advertiser.meshKey;
            }

            @Override
            public void write(MeshAdvertiser advertiser, String value) {
                advertiser.meshKey = value;
            }
        }));

        settingsMap.put(MESH_NET_ID, new CompoundAccessor<>(MESH_PROVIDER, new AdvertiserAccessor<Integer, MeshAdvertiser>() {
            @Override
            public Integer read(MeshAdvertiser advertiser) {
                return advertiser.meshIdentifier;
            }

            @Override
            public void write(MeshAdvertiser advertiser, Integer value) {
                advertiser.meshIdentifier = value;
            }
        }));

        // The sync list is stored and returned as the same object, with no element conversion.
        settingsMap.put(MESH_SETTINGS_LIST, new CompoundAccessor<>(MESH_PROVIDER, new AdvertiserAccessor<List<String>, MeshAdvertiser>() {
            @Override
            public List<String> read(MeshAdvertiser advertiser) {
                return advertiser.syncList;
            }

            @Override
            public void write(MeshAdvertiser advertiser, List<String> value) {
                advertiser.syncList = value;
            }
        }));

        settingsMap.put(MESH_HOP_COUNT, new CompoundAccessor<>(MESH_PROVIDER, new AdvertiserAccessor<Integer, MeshAdvertiser>() {
            @Override
            public Integer read(MeshAdvertiser advertiser) {
                return advertiser.hopCounter;
            }

            @Override
            public void write(MeshAdvertiser advertiser, Integer value) {
                advertiser.hopCounter = value;
            }
        }));

        settingsMap.put(MESH_SETTINGS_VERSION, new CompoundAccessor<>(MESH_PROVIDER, new AdvertiserAccessor<Integer, MeshAdvertiser>() {
            @Override
            public Integer read(MeshAdvertiser advertiser) {
                return advertiser.settingsVersion;
            }

            @Override
            public void write(MeshAdvertiser advertiser, Integer value) {
                advertiser.settingsVersion = value;
            }
        }));

        settingsMap.put(MESH_SETTINGS_SYNC_ENABLE, new CompoundAccessor<>(MESH_PROVIDER, new AdvertiserAccessor<Boolean, MeshAdvertiser>() {
            @Override
            public Boolean read(MeshAdvertiser advertiser) {
                return advertiser.settingsSyncEnabled;
            }

            @Override
            public void write(MeshAdvertiser advertiser, Boolean value) {
                advertiser.settingsSyncEnabled = value;
            }
        }));

        // Behaves like POWER_ACCESSOR, but is typed on MeshAdvertiser.
        settingsMap.put(MESH_TX_POWER, new CompoundAccessor<>(MESH_PROVIDER, new AdvertiserAccessor<Integer, MeshAdvertiser>() {
            @Override
            public Integer read(MeshAdvertiser advertiser) {
                return advertiser.power;
            }

            @Override
            public void write(MeshAdvertiser advertiser, Integer value) {
                advertiser.power = value;
            }
        }));

        // Behaves like INTERVAL_ACCESSOR, but is typed on MeshAdvertiser.
        settingsMap.put(MESH_ADVERTISING_INTERVAL, new CompoundAccessor<>(MESH_PROVIDER, new AdvertiserAccessor<Integer, MeshAdvertiser>() {
            @Override
            public Integer read(MeshAdvertiser advertiser) {
                return advertiser.interval;
            }

            @Override
            public void write(MeshAdvertiser advertiser, Integer value) {
                advertiser.interval = value;
            }
        }));

        settingsMap.put(MESH_FIRMWARE_SYNC_ENABLE, new CompoundAccessor<>(MESH_PROVIDER, new AdvertiserAccessor<Boolean, MeshAdvertiser>() {
            @Override
            public Boolean read(MeshAdvertiser advertiser) {
                return advertiser.firmwareSyncEnabled;
            }

            @Override
            public void write(MeshAdvertiser advertiser, Boolean value) {
                advertiser.firmwareSyncEnabled = value;
            }
        }));

        settingsMap.put(MESH_NEARABLES_SCAN_ENABLE, new CompoundAccessor<>(MESH_PROVIDER, new AdvertiserAccessor<Boolean, MeshAdvertiser>() {
            @Override
            public Boolean read(MeshAdvertiser advertiser) {
                return advertiser.nearablesScanEnabled;
            }

            @Override
            public void write(MeshAdvertiser advertiser, Boolean value) {
                advertiser.nearablesScanEnabled = value;
            }
        }));

        // Link-network entries mix the shared accessors with link-specific fields on the same
        // first advertiser.
        settingsMap.put(LINK_NETWORK_TX_POWER, new CompoundAccessor<>(LINK_NETWORK_PROVIDER, POWER_ACCESSOR));
        settingsMap.put(LINK_NETWORK_ENABLE, new CompoundAccessor<>(LINK_NETWORK_PROVIDER, ENABLED_ACCESSOR));
        settingsMap.put(LINK_NETWORK_ADVERTISING_INTERVAL, new CompoundAccessor<>(LINK_NETWORK_PROVIDER, INTERVAL_ACCESSOR));

        // The value has to be a boxed Byte. An Integer such as 5 fails the cast, so callers must
        // pass (byte) 5.
        settingsMap.put(LINK_NETWORK_MEASUREMENT_PERIOD, new CompoundAccessor<>(LINK_NETWORK_PROVIDER, new AdvertiserAccessor<Byte, LinkNetworkAdvertiser>() {
            @Override
            public Byte read(LinkNetworkAdvertiser advertiser) {
                return advertiser.measuredPeriod;
            }

            @Override
            public void write(LinkNetworkAdvertiser advertiser, Byte value) {
                advertiser.measuredPeriod = value;
            }
        }));

        // The domain string is stored unchanged on the link-network advertiser.
        settingsMap.put(LINK_NETWORK_DOMAIN_NAME, new CompoundAccessor<>(LINK_NETWORK_PROVIDER, new AdvertiserAccessor<String, LinkNetworkAdvertiser>() {
            @Override
            public String read(LinkNetworkAdvertiser advertiser) {
                return advertiser.domain;
            }

            @Override
            public void write(LinkNetworkAdvertiser advertiser, String value) {
                advertiser.domain = value;
            }
        }));

        settingsMap.put(LINK_NETWORK_WEB_LINK_ID, new CompoundAccessor<>(LINK_NETWORK_PROVIDER, new AdvertiserAccessor<Integer, LinkNetworkAdvertiser>() {
            @Override
            public Integer read(LinkNetworkAdvertiser advertiser) {
                return advertiser.linkId;
            }

            @Override
            public void write(LinkNetworkAdvertiser advertiser, Integer value) {
                advertiser.linkId = value;
            }
        }));

        // GPIO pin configs are stored as the enum ordinal in a byte and rebuilt with
        // PinConfig.values(). Reordering or inserting PinConfig constants therefore changes how
        // already stored bytes are read back.
        settingsMap.put(GPIO_NUMBER_0_CONFIG, new Accessor() {

            @Override
            public Object read(Device.Settings settings) {
                // The stored byte is used as the array index, so a config0 of 2 returns the third
                // PinConfig constant.
                return Gpio.PinConfig.values()[settings.gpio.config0.byteValue()];
            }

            @Override
            public void write(Device.Settings settings, Object data) {
                if(settings.gpio == null) {
                    settings.gpio = new Device.Gpio();
                }

                // The cast keeps the low 8 bits of the ordinal. Ordinals 0 through 127 round-trip
                // unchanged through the read above.
                settings.gpio.config0 = (byte) ((Gpio.PinConfig) data).ordinal();
            }
        });

        // Same ordinal encoding as pin 0, stored in config1.
        settingsMap.put(GPIO_NUMBER_1_CONFIG, new Accessor() {

            @Override
            public Object read(Device.Settings settings) {
                return Gpio.PinConfig.values()[settings.gpio.config1.byteValue()];
            }

            @Override
            public void write(Device.Settings settings, Object data) {
                if(settings.gpio == null) {
                    settings.gpio = new Device.Gpio();
                }

                settings.gpio.config1 = (byte) ((Gpio.PinConfig) data).ordinal();
            }
        });

        // Same ordinal encoding as pin 0, stored in config2.
        settingsMap.put(GPIO_NUMBER_2_CONFIG, new Accessor() {

            @Override
            public Object read(Device.Settings settings) {
                return Gpio.PinConfig.values()[settings.gpio.config2.byteValue()];
            }

            @Override
            public void write(Device.Settings settings, Object data) {
                if(settings.gpio == null) {
                    settings.gpio = new Device.Gpio();
                }

                settings.gpio.config2 = (byte) ((Gpio.PinConfig) data).ordinal();
            }
        });

        // Same ordinal encoding as pin 0, stored in config3.
        settingsMap.put(GPIO_NUMBER_3_CONFIG, new Accessor() {

            @Override
            public Object read(Device.Settings settings) {
                return Gpio.PinConfig.values()[settings.gpio.config3.byteValue()];
            }

            @Override
            public void write(Device.Settings settings, Object data) {
                if(settings.gpio == null) {
                    settings.gpio = new Device.Gpio();
                }

                settings.gpio.config3 = (byte) ((Gpio.PinConfig) data).ordinal();
            }
        });

        // Port data is a single boxed Byte stored as is. An Integer value fails the cast.
        settingsMap.put(GPIO_PORT_DATA, new Accessor() {

            @Override
            public Object read(Device.Settings settings) {
                return settings.gpio.portData;
            }

            @Override
            public void write(Device.Settings settings, Object data) {
                if(settings.gpio == null) {
                    settings.gpio = new Device.Gpio();
                }

                settings.gpio.portData = (Byte) data;
            }
        });

        // Write creates Device.Gpio lazily, like the pin config entries, while read goes straight
        // through settings.gpio.
        settingsMap.put(GPIO_INTERRUPT_ENABLE, new Accessor() {

            @Override
            public Object read(Device.Settings settings) {
                return settings.gpio.interruptEnable;
            }

            @Override
            public void write(Device.Settings settings, Object data) {
                if(settings.gpio == null) {
                    settings.gpio = new Device.Gpio();
                }

                settings.gpio.interruptEnable = (Boolean) data;
            }
        });

        // A Boolean flag on the same Gpio object as the pin configs, created there on first write
        // if it is missing.
        settingsMap.put(REFLECT_GPIO_0_STATE_ON_LED, new Accessor() {

            @Override
            public Object read(Device.Settings settings) {
                return settings.gpio.reflect_gpio_0_state_on_led;
            }

            @Override
            public void write(Device.Settings settings, Object data) {
                if(settings.gpio == null) {
                    settings.gpio = new Device.Gpio();
                }

                settings.gpio.reflect_gpio_0_state_on_led = (Boolean) data;
            }
        });
    }
}
