// Stand-in for Health Connect, the device service (android.health.connect.HealthConnectManager) that these
// machines lack. A Robolectric shadow named in src/test/resources/robolectric.properties: the real androidx
// connect-client reaches it as the platform on API 34+. It keeps the records inserted in memory and answers
// reads of them by type and time range; every app holds all Health Connect permissions here.
package com.velnomex.connect.stubs;

import android.app.SystemServiceRegistry;
import android.content.Context;
import android.health.connect.HealthConnectException;
import android.health.connect.HealthConnectManager;
import android.health.connect.HealthServicesInitializer;
import android.health.connect.InsertRecordsResponse;
import android.health.connect.ReadRecordsRequest;
import android.health.connect.ReadRecordsRequestUsingFilters;
import android.health.connect.ReadRecordsResponse;
import android.health.connect.TimeInstantRangeFilter;
import android.health.connect.aidl.IHealthConnectService;
import android.health.connect.datatypes.InstantRecord;
import android.health.connect.datatypes.IntervalRecord;
import android.health.connect.datatypes.Record;
import android.os.OutcomeReceiver;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = HealthConnectManager.class, minSdk = 34)
public class ShadowHealthConnectManager {
    private static final List<Record> records = new ArrayList<>();
    /** When set, each call fails with this message (the failure path's switch). */
    public static volatile String failure;

    /** Empties the store and clears the failure switch. */
    public static synchronized void reset() {
        records.clear();
        failure = null;
    }

    private static Instant timeOf(Record r) {
        if (r instanceof InstantRecord) return ((InstantRecord) r).getTime();
        return ((IntervalRecord) r).getStartTime();
    }

    private static boolean failed(Executor executor, OutcomeReceiver<?, HealthConnectException> receiver) {
        String msg = failure;
        if (msg == null) return false;
        executor.execute(() -> receiver.onError(new HealthConnectException(HealthConnectException.ERROR_REMOTE, msg)));
        return true;
    }

    @Implementation
    protected void insertRecords(
            List<Record> in, Executor executor, OutcomeReceiver<InsertRecordsResponse, HealthConnectException> receiver) {
        if (failed(executor, receiver)) return;
        synchronized (ShadowHealthConnectManager.class) {
            for (Record r : in) {
                r.getMetadata().setId(UUID.randomUUID().toString());
                records.add(r);
            }
        }
        List<Record> stored = new ArrayList<>(in);
        executor.execute(() -> receiver.onResult(new InsertRecordsResponse(stored)));
    }

    @Implementation
    protected <T extends Record> void readRecords(
            ReadRecordsRequest<T> request, Executor executor, OutcomeReceiver<ReadRecordsResponse<T>, HealthConnectException> receiver) {
        if (failed(executor, receiver)) return;
        Instant from = Instant.MIN;
        Instant to = Instant.MAX;
        if (request instanceof ReadRecordsRequestUsingFilters
                && ((ReadRecordsRequestUsingFilters<T>) request).getTimeRangeFilter() instanceof TimeInstantRangeFilter) {
            TimeInstantRangeFilter f = (TimeInstantRangeFilter) ((ReadRecordsRequestUsingFilters<T>) request).getTimeRangeFilter();
            if (f.getStartTime() != null) from = f.getStartTime();
            if (f.getEndTime() != null) to = f.getEndTime();
        }
        List<T> out = new ArrayList<>();
        synchronized (ShadowHealthConnectManager.class) {
            for (Record r : records) {
                Instant t = timeOf(r);
                // Start inclusive, end exclusive, as the platform filters.
                if (request.getRecordType().isInstance(r) && !t.isBefore(from) && t.isBefore(to)) out.add(request.getRecordType().cast(r));
            }
        }
        out.sort(Comparator.comparing(ShadowHealthConnectManager::timeOf));
        executor.execute(() -> receiver.onResult(new ReadRecordsResponse<>(out, -1)));
    }

    /** Registers the manager as the "healthconnect" system service without the service binder the device has. */
    @Implements(value = HealthServicesInitializer.class, minSdk = 34, isInAndroidSdk = false)
    public static class Initializer {
        @Implementation
        protected static void registerServiceWrappers() {
            SystemServiceRegistry.registerContextAwareService(
                    Context.HEALTHCONNECT_SERVICE,
                    HealthConnectManager.class,
                    (Context ctx) -> ReflectionHelpers.callConstructor(
                            HealthConnectManager.class,
                            ClassParameter.from(Context.class, ctx),
                            ClassParameter.from(IHealthConnectService.class, null)));
        }
    }
}
