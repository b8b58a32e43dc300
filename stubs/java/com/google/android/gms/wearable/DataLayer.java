/*
 * Part of the Play services stand-in: the data layer between the watch node and the phone node,
 * both in this process. A component is on the phone when its manifest entry carries the
 * meta-data "com.google.android.gms.wearable.NODE" = "phone"; everything else is on the watch.
 * Messages reach the listeners and started listener services of the node they are sent to; data
 * items are shared by both nodes, and a put that changes an item is told to every listener.
 * Callbacks arrive on the main looper.
 */
package com.google.android.gms.wearable;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DataLayer implements MessageApi, NodeApi, DataApi {
    static final String WATCH = "watch";
    static final String PHONE = "phone";
    private static final String NODE_META_DATA = "com.google.android.gms.wearable.NODE";
    private static final int TARGET_NODE_NOT_CONNECTED = 4000;

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final List<WearableListenerService> SERVICES = new ArrayList<>();
    private static final Map<MessageListener, String> MESSAGE_LISTENERS = new LinkedHashMap<>();
    private static final List<DataListener> DATA_LISTENERS = new ArrayList<>();
    private static final Map<String, Item> ITEMS = new LinkedHashMap<>();
    private static int sNextRequestId = 1;
    private static Context sApplication;

    /** Starts with an empty layer for each new application, as a fresh pair of devices. */
    private static void forApplication(Context context) {
        // All layer state is static and is cleared whenever another application context shows up;
        // Play services keeps data items across app launches and processes.
        if (context.getApplicationContext() != sApplication) {
            sApplication = context.getApplicationContext();
            SERVICES.clear();
            MESSAGE_LISTENERS.clear();
            DATA_LISTENERS.clear();
            ITEMS.clear();
        }
    }

    static void register(WearableListenerService service) {
        forApplication(service);
        SERVICES.add(service);
    }

    static void unregister(WearableListenerService service) {
        SERVICES.remove(service);
    }

    /** The node a component runs on. */
    static String nodeOf(Context context) {
        forApplication(context);
        try {
            PackageManager packageManager = context.getPackageManager();
            ComponentName component = new ComponentName(context, context.getClass());
            ComponentInfo info = null;
            if (context instanceof Activity) {
                info = packageManager.getActivityInfo(component, PackageManager.GET_META_DATA);
            } else if (context instanceof Service) {
                info = packageManager.getServiceInfo(component, PackageManager.GET_META_DATA);
            }
            if (info != null && info.metaData != null && PHONE.equals(info.metaData.getString(NODE_META_DATA))) {
                return PHONE;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Not a declared component: on the watch.
        }
        return WATCH;
    }

    private static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }

    // ---------------------------------------------------------------------------------------------
    //  MessageApi
    // ---------------------------------------------------------------------------------------------

    @Override
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, final String nodeId,
                                                        final String path, final byte[] data) {
        final String source = nodeOf(client.getContext());
        final boolean known = (WATCH.equals(nodeId) || PHONE.equals(nodeId));
        final int requestId = known ? sNextRequestId++ : UNKNOWN_REQUEST_ID;
        if (known) {
            final MessageEvent event = new MessageEvent() {
                public String getPath() { return path; }
                public byte[] getData() { return data; }
                public String getSourceNodeId() { return source; }
                public int getRequestId() { return requestId; }
            };
            post(new Runnable() {
                @Override
                public void run() {
                    for (Map.Entry<MessageListener, String> entry : new ArrayList<>(MESSAGE_LISTENERS.entrySet())) {
                        if (entry.getValue().equals(nodeId)) {
                            entry.getKey().onMessageReceived(event);
                        }
                    }
                    // Only services already created hear the message; Play services binds a
                    // declared WearableListenerService to deliver it even when that service is not
                    // running.
                    for (WearableListenerService service : new ArrayList<>(SERVICES)) {
                        if (nodeOf(service).equals(nodeId)) {
                            service.onMessageReceived(event);
                        }
                    }
                }
            });
        }
        final Status status = new Status(known ? 0 : TARGET_NODE_NOT_CONNECTED);
        return new PendingResult<SendMessageResult>(new SendMessageResult() {
            public int getRequestId() { return requestId; }
            public Status getStatus() { return status; }
        });
    }

    @Override
    public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
        MESSAGE_LISTENERS.put(listener, nodeOf(client.getContext()));
        return new PendingResult<>(Status.SUCCESS);
    }

    @Override
    public PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
        MESSAGE_LISTENERS.remove(listener);
        return new PendingResult<>(Status.SUCCESS);
    }

    // ---------------------------------------------------------------------------------------------
    //  NodeApi
    // ---------------------------------------------------------------------------------------------

    private static Node node(final String id) {
        // Ids are the fixed strings watch and phone, the display name repeats the id and isNearby
        // is always true; Play services uses generated node ids and device names.
        return new Node() {
            public String getId() { return id; }
            public String getDisplayName() { return id; }
            public boolean isNearby() { return true; }
        };
    }

    @Override
    public PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
        final Node local = node(nodeOf(client.getContext()));
        return new PendingResult<GetLocalNodeResult>(new GetLocalNodeResult() {
            public Node getNode() { return local; }
            public Status getStatus() { return Status.SUCCESS; }
        });
    }

    @Override
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        final List<Node> peers = Collections.singletonList(node(WATCH.equals(nodeOf(client.getContext())) ? PHONE : WATCH));
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
            public List<Node> getNodes() { return peers; }
            public Status getStatus() { return Status.SUCCESS; }
        });
    }

    // ---------------------------------------------------------------------------------------------
    //  DataApi
    // ---------------------------------------------------------------------------------------------

    private static final class Item implements DataItem {
        private final Uri mUri;
        private final byte[] mData;

        Item(Uri uri, byte[] data) {
            mUri = uri;
            mData = data;
        }

        public Uri getUri() { return mUri; }
        public byte[] getData() { return mData; }
    }

    @Override
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        final String path = request.getPath();
        Uri uri = new Uri.Builder().scheme("wear").authority(nodeOf(client.getContext())).path(path).build();
        Item previous = ITEMS.get(path);
        final Item item = new Item(uri, request.getData());
        ITEMS.put(path, item);
        if (previous == null || !Arrays.equals(previous.getData(), item.getData())) {
            final DataEvent event = new DataEvent() {
                public int getType() { return TYPE_CHANGED; }
                public DataItem getDataItem() { return item; }
            };
            post(new Runnable() {
                @Override
                public void run() {
                    DataEventBuffer events = new DataEventBuffer(Collections.singletonList(event));
                    for (DataListener listener : new ArrayList<>(DATA_LISTENERS)) {
                        listener.onDataChanged(events);
                    }
                    for (WearableListenerService service : new ArrayList<>(SERVICES)) {
                        service.onDataChanged(events);
                    }
                }
            });
        }
        return new PendingResult<DataItemResult>(new DataItemResult() {
            public DataItem getDataItem() { return item; }
            public Status getStatus() { return Status.SUCCESS; }
        });
    }

    /** The items whose path is the uri's path, or all items for a uri without a path. */
    @Override
    public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client, Uri uri) {
        forApplication(client.getContext());
        List<DataItem> items = new ArrayList<>();
        for (Item item : ITEMS.values()) {
            // The uri's authority is ignored and only an exact path match counts; in Play services
            // a uri naming a node limits the items to that node.
            if (uri == null || uri.getPath() == null || uri.getPath().isEmpty()
                    || uri.getPath().equals(item.getUri().getPath())) {
                items.add(item);
            }
        }
        return new PendingResult<>(new DataItemBuffer(items));
    }

    @Override
    public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        forApplication(client.getContext());
        DATA_LISTENERS.add(listener);
        return new PendingResult<>(Status.SUCCESS);
    }

    @Override
    public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
        DATA_LISTENERS.remove(listener);
        return new PendingResult<>(Status.SUCCESS);
    }
}
