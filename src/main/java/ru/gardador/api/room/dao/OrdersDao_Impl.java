/*
 * Persists OrderFullInfo records in the SQLite table list_orders through Room and reads them back.
 * The writes (insert, remove, removeAll) are suspending calls, and each one wraps its statement in
 * a transaction that commits only if the statement finishes without throwing. The reads (getAll,
 * getById) block the calling thread and rebuild each row with the entity's full constructor.
 * Nested values such as the address list, the start address, the driver, the options, the rating
 * and the receipts are turned into strings by DataConverters on write and parsed back on read, so
 * each pair of conversions must stay symmetric. The column list, the bind indexes and the
 * constructor argument order must all describe the same 22 columns in the same order.
 */
package ru.gardador.api.room.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import ru.gardador.api.data.api.order.AddressFrom;
import ru.gardador.api.data.api.order.AddressTo;
import ru.gardador.api.data.api.order.Driver;
import ru.gardador.api.data.api.order.Options;
import ru.gardador.api.data.api.order.OrderFullInfo;
import ru.gardador.api.data.api.order.OrderReceipt;
import ru.gardador.api.data.api.order.Rating;
import ru.gardador.api.room.DataConverters;

/**
 * Room DAO for the list_orders table. Every operation goes through the one RoomDatabase passed in,
 * plus three statement helpers that are built once in the constructor and reused on every call.
 */
@SuppressWarnings("unchecked")
public final class OrdersDao_Impl implements OrdersDao {
  /**
   * Database handle used for transactions, queries and the prepared-statement helpers; it is set
   * once and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Writes an entire OrderFullInfo row with replace-on-conflict semantics; the single-item insert
   * uses it.
   */
  private final EntityInsertionAdapter<OrderFullInfo> __insertionAdapterOfOrderFullInfo;

  /**
   * Deletes a row matched only by its id; remove uses it.
   */
  private final EntityDeletionOrUpdateAdapter<OrderFullInfo> __deletionAdapterOfOrderFullInfo;

  /**
   * Reusable statement that empties the table. It must be acquired and released around each use,
   * as removeAll does.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveAll;

  /**
   * Builds the three statement helpers over the given database. No SQL runs here; each helper
   * compiles its query only when it is first used.
   */
  public OrdersDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOrderFullInfo = new EntityInsertionAdapter<OrderFullInfo>(__db) {
      @Override
      protected String createQuery() {
        // Placeholder n binds column n of this list, so adding or reordering a column means
        // changing the bind indexes below to match. OR REPLACE makes SQLite delete any existing
        // row that conflicts on a unique or primary key and then write the new one, so inserting
        // an id that is already stored overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `list_orders` (`address_to`,`address_from`,`calculation`,`calculation_id`,`calculation_type`,`change_address_available`,`class_auto_name`,`driver`,`id`,`_kmInternal`,`options`,`pay_time_wait`,`price_client`,`rating`,`runtime`,`status_id`,`time_end_local`,`time_start_local`,`time_when`,`time_when_local`,`receipts`,`price`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders 1 to 22 in column-list order. Every nullable value binds SQL NULL when
      // it is absent, and the nested objects are first serialized to text by DataConverters.
      @Override
      protected void bind(SupportSQLiteStatement stmt, OrderFullInfo value) {
        // The address list is stored as one string. If the converter returns null, the column gets
        // NULL, and on read fromStringListAddressTo receives null for it.
        final String _tmp;
        _tmp = DataConverters.INSTANCE.toStringListAddressTo(value.get_addressTo());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = DataConverters.INSTANCE.toStringAddressFrom(value.get_addressFrom());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        if (value.get_calculation() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.get_calculation());
        }
        if (value.get_calculationId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.get_calculationId());
        }
        if (value.get_calculationType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.get_calculationType());
        }
        // The boolean is stored as an integer, 1 for true and 0 for false. The read paths treat
        // any nonzero value as true, so a stored 1 comes back as true and a stored 0 as false.
        final int _tmp_2;
        _tmp_2 = value.getChangeAddressAvailable() ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        if (value.get_classAutoName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.get_classAutoName());
        }
        final String _tmp_3;
        _tmp_3 = DataConverters.INSTANCE.toStringDriver(value.get_driver());
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_3);
        }
        // The id is a primitive, so it is bound directly with no null branch. The delete adapter
        // and getById match rows on this same column.
        stmt.bindLong(9, value.getId());
        // _kmInternal goes to index 10, its tenth position in the column list. The column name
        // keeps its leading underscore, so the read paths must look it up under that exact name.
        if (value.get_kmInternal() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.get_kmInternal());
        }
        final String _tmp_4;
        _tmp_4 = DataConverters.INSTANCE.toStringOptions(value.get_options());
        if (_tmp_4 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_4);
        }
        if (value.get_payTimeWait() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.get_payTimeWait());
        }
        if (value.get_priceClient() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.get_priceClient());
        }
        final String _tmp_5;
        _tmp_5 = DataConverters.INSTANCE.toStringRating(value.get_rating());
        if (_tmp_5 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_5);
        }
        if (value.get_runtime() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.get_runtime());
        }
        if (value.get_statusId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.get_statusId());
        }
        if (value.get_timeEndLocal() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.get_timeEndLocal());
        }
        if (value.get_timeStartLocal() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.get_timeStartLocal());
        }
        if (value.get_timeWhen() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.get_timeWhen());
        }
        if (value.get_timeWhenLocal() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.get_timeWhenLocal());
        }
        // The receipt list is serialized to text like the address list. It fills placeholder 21,
        // the next-to-last column before price.
        final String _tmp_6;
        _tmp_6 = DataConverters.INSTANCE.toStringListOrderReceipt(value.get_receipts());
        if (_tmp_6 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_6);
        }
        if (value.get_price() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.get_price());
        }
      }
    };
    this.__deletionAdapterOfOrderFullInfo = new EntityDeletionOrUpdateAdapter<OrderFullInfo>(__db) {
      @Override
      protected String createQuery() {
        // Deletes at most the row or rows whose id equals the bound value. If no row matches,
        // nothing happens and no error is raised.
        return "DELETE FROM `list_orders` WHERE `id` = ?";
      }

      // Only the id is bound, so every other field of the passed object is ignored when it is
      // deleted.
      @Override
      protected void bind(SupportSQLiteStatement stmt, OrderFullInfo value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfRemoveAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This delete has no WHERE clause, so it clears every row in list_orders.
        final String _query = "DELETE FROM list_orders";
        return _query;
      }
    };
  }

  /**
   * Suspends until the single order is written. Passing true to CoroutinesRoom.execute marks the
   * work as transactional. The callable then opens its own transaction, so the write is committed
   * only when setTransactionSuccessful is reached.
   */
  @Override
  public Object insert(final OrderFullInfo data, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped. endTransaction in the finally
        // block then rolls the write back, and the exception reaches the suspended caller.
        __db.beginTransaction();
        try {
          __insertionAdapterOfOrderFullInfo.insert(data);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Suspends until the row with the object's id is deleted. It uses the same begin,
   * mark-successful and end pattern as insert, so a failure leaves the table unchanged.
   */
  @Override
  public Object remove(final OrderFullInfo data, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the id and runs the delete. The affected-row count it produces is not
          // used here.
          __deletionAdapterOfOrderFullInfo.handle(data);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Suspends until the table is empty. The shared statement is taken from its pool before the
   * transaction starts and handed back afterwards.
   */
  @Override
  public Object removeAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The outer try releases the statement even when the transaction or the delete throws.
        // Without the release, later callers of the shared statement would have to create a new
        // statement each time.
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAll.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfRemoveAll.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Reads every stored order on the calling thread and returns them as a new list. An empty table
   * gives an empty list, never null.
   */
  @Override
  public List<OrderFullInfo> getAll() {
    final String _sql = "SELECT * FROM list_orders";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room throws here if this blocking read is called from inside a transaction opened by a
    // suspending call, instead of running it on the wrong thread.
    __db.assertNotSuspendingTransaction();
    // The false argument asks DBUtil not to copy the cursor, and null means the query cannot be
    // cancelled. The cursor is closed in the finally block below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Because the query is SELECT *, the cursor's column positions are not assumed. Each
      // position is looked up once by name, and getColumnIndexOrThrow throws if a column is
      // missing from the table.
      final int _cursorIndexOfAddressTo = CursorUtil.getColumnIndexOrThrow(_cursor, "address_to");
      final int _cursorIndexOfAddressFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "address_from");
      final int _cursorIndexOfCalculation = CursorUtil.getColumnIndexOrThrow(_cursor, "calculation");
      final int _cursorIndexOfCalculationId = CursorUtil.getColumnIndexOrThrow(_cursor, "calculation_id");
      final int _cursorIndexOfCalculationType = CursorUtil.getColumnIndexOrThrow(_cursor, "calculation_type");
      final int _cursorIndexOfChangeAddressAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "change_address_available");
      final int _cursorIndexOfClassAutoName = CursorUtil.getColumnIndexOrThrow(_cursor, "class_auto_name");
      final int _cursorIndexOfDriver = CursorUtil.getColumnIndexOrThrow(_cursor, "driver");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKmInternal = CursorUtil.getColumnIndexOrThrow(_cursor, "_kmInternal");
      final int _cursorIndexOfOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "options");
      final int _cursorIndexOfPayTimeWait = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_time_wait");
      final int _cursorIndexOfPriceClient = CursorUtil.getColumnIndexOrThrow(_cursor, "price_client");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
      final int _cursorIndexOfRuntime = CursorUtil.getColumnIndexOrThrow(_cursor, "runtime");
      final int _cursorIndexOfStatusId = CursorUtil.getColumnIndexOrThrow(_cursor, "status_id");
      final int _cursorIndexOfTimeEndLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "time_end_local");
      final int _cursorIndexOfTimeStartLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "time_start_local");
      final int _cursorIndexOfTimeWhen = CursorUtil.getColumnIndexOrThrow(_cursor, "time_when");
      final int _cursorIndexOfTimeWhenLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "time_when_local");
      final int _cursorIndexOfReceipts = CursorUtil.getColumnIndexOrThrow(_cursor, "receipts");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      // The list is sized from the row count, so it does not grow while it is filled.
      final List<OrderFullInfo> _result = new ArrayList<OrderFullInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OrderFullInfo _item;
        final List<AddressTo> _tmpAddressTo;
        final String _tmp;
        // SQL NULL is turned into a Java null before conversion, so each from-string converter
        // receives null for an empty column.
        if (_cursor.isNull(_cursorIndexOfAddressTo)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfAddressTo);
        }
        _tmpAddressTo = DataConverters.INSTANCE.fromStringListAddressTo(_tmp);
        final AddressFrom _tmpAddressFrom;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAddressFrom)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfAddressFrom);
        }
        _tmpAddressFrom = DataConverters.INSTANCE.fromStringAddressFrom(_tmp_1);
        final String _tmpCalculation;
        if (_cursor.isNull(_cursorIndexOfCalculation)) {
          _tmpCalculation = null;
        } else {
          _tmpCalculation = _cursor.getString(_cursorIndexOfCalculation);
        }
        final String _tmpCalculationId;
        if (_cursor.isNull(_cursorIndexOfCalculationId)) {
          _tmpCalculationId = null;
        } else {
          _tmpCalculationId = _cursor.getString(_cursorIndexOfCalculationId);
        }
        final String _tmpCalculationType;
        if (_cursor.isNull(_cursorIndexOfCalculationType)) {
          _tmpCalculationType = null;
        } else {
          _tmpCalculationType = _cursor.getString(_cursorIndexOfCalculationType);
        }
        // The stored integer becomes a boolean by comparison with zero. A stored 1 gives true, and
        // 0 gives false.
        final boolean _tmpChangeAddressAvailable;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfChangeAddressAvailable);
        _tmpChangeAddressAvailable = _tmp_2 != 0;
        final String _tmpClassAutoName;
        if (_cursor.isNull(_cursorIndexOfClassAutoName)) {
          _tmpClassAutoName = null;
        } else {
          _tmpClassAutoName = _cursor.getString(_cursorIndexOfClassAutoName);
        }
        final Driver _tmpDriver;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfDriver)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfDriver);
        }
        _tmpDriver = DataConverters.INSTANCE.fromStringDriver(_tmp_3);
        final int _tmpId;
        // The id is read with getInt, matching the int the entity constructor takes, even though
        // it was written with bindLong.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpKmInternal;
        if (_cursor.isNull(_cursorIndexOfKmInternal)) {
          _tmpKmInternal = null;
        } else {
          _tmpKmInternal = _cursor.getString(_cursorIndexOfKmInternal);
        }
        final Options _tmpOptions;
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfOptions)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfOptions);
        }
        _tmpOptions = DataConverters.INSTANCE.fromStringOptions(_tmp_4);
        final String _tmpPayTimeWait;
        if (_cursor.isNull(_cursorIndexOfPayTimeWait)) {
          _tmpPayTimeWait = null;
        } else {
          _tmpPayTimeWait = _cursor.getString(_cursorIndexOfPayTimeWait);
        }
        final String _tmpPriceClient;
        if (_cursor.isNull(_cursorIndexOfPriceClient)) {
          _tmpPriceClient = null;
        } else {
          _tmpPriceClient = _cursor.getString(_cursorIndexOfPriceClient);
        }
        final Rating _tmpRating;
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfRating);
        }
        _tmpRating = DataConverters.INSTANCE.fromStringRating(_tmp_5);
        final String _tmpRuntime;
        if (_cursor.isNull(_cursorIndexOfRuntime)) {
          _tmpRuntime = null;
        } else {
          _tmpRuntime = _cursor.getString(_cursorIndexOfRuntime);
        }
        final String _tmpStatusId;
        if (_cursor.isNull(_cursorIndexOfStatusId)) {
          _tmpStatusId = null;
        } else {
          _tmpStatusId = _cursor.getString(_cursorIndexOfStatusId);
        }
        final String _tmpTimeEndLocal;
        if (_cursor.isNull(_cursorIndexOfTimeEndLocal)) {
          _tmpTimeEndLocal = null;
        } else {
          _tmpTimeEndLocal = _cursor.getString(_cursorIndexOfTimeEndLocal);
        }
        final String _tmpTimeStartLocal;
        if (_cursor.isNull(_cursorIndexOfTimeStartLocal)) {
          _tmpTimeStartLocal = null;
        } else {
          _tmpTimeStartLocal = _cursor.getString(_cursorIndexOfTimeStartLocal);
        }
        final String _tmpTimeWhen;
        if (_cursor.isNull(_cursorIndexOfTimeWhen)) {
          _tmpTimeWhen = null;
        } else {
          _tmpTimeWhen = _cursor.getString(_cursorIndexOfTimeWhen);
        }
        final String _tmpTimeWhenLocal;
        if (_cursor.isNull(_cursorIndexOfTimeWhenLocal)) {
          _tmpTimeWhenLocal = null;
        } else {
          _tmpTimeWhenLocal = _cursor.getString(_cursorIndexOfTimeWhenLocal);
        }
        final List<OrderReceipt> _tmpReceipts;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfReceipts)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfReceipts);
        }
        _tmpReceipts = DataConverters.INSTANCE.fromStringListOrderReceipt(_tmp_6);
        final String _tmpPrice;
        if (_cursor.isNull(_cursorIndexOfPrice)) {
          _tmpPrice = null;
        } else {
          _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
        }
        // The argument order here must match the OrderFullInfo constructor, and that order mirrors
        // the column list used by the insert statement.
        _item = new OrderFullInfo(_tmpAddressTo,_tmpAddressFrom,_tmpCalculation,_tmpCalculationId,_tmpCalculationType,_tmpChangeAddressAvailable,_tmpClassAutoName,_tmpDriver,_tmpId,_tmpKmInternal,_tmpOptions,_tmpPayTimeWait,_tmpPriceClient,_tmpRating,_tmpRuntime,_tmpStatusId,_tmpTimeEndLocal,_tmpTimeStartLocal,_tmpTimeWhen,_tmpTimeWhenLocal,_tmpReceipts,_tmpPrice);
        _result.add(_item);
      }
      // Returns every row that was read. The cursor is closed and the statement returned to Room's
      // pool in the finally block, whether mapping succeeded or threw.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one order by id on the calling thread. It returns null when no row has that id.
   */
  @Override
  public OrderFullInfo getById(final int id) {
    // LIMIT 1 stops the scan at the first match, so at most one row is ever mapped.
    final String _sql = "SELECT * FROM list_orders WHERE id=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The only placeholder is at index 1, so the id is bound there. The value 1 passed to acquire
    // above reserves that single argument slot.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAddressTo = CursorUtil.getColumnIndexOrThrow(_cursor, "address_to");
      final int _cursorIndexOfAddressFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "address_from");
      final int _cursorIndexOfCalculation = CursorUtil.getColumnIndexOrThrow(_cursor, "calculation");
      final int _cursorIndexOfCalculationId = CursorUtil.getColumnIndexOrThrow(_cursor, "calculation_id");
      final int _cursorIndexOfCalculationType = CursorUtil.getColumnIndexOrThrow(_cursor, "calculation_type");
      final int _cursorIndexOfChangeAddressAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "change_address_available");
      final int _cursorIndexOfClassAutoName = CursorUtil.getColumnIndexOrThrow(_cursor, "class_auto_name");
      final int _cursorIndexOfDriver = CursorUtil.getColumnIndexOrThrow(_cursor, "driver");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKmInternal = CursorUtil.getColumnIndexOrThrow(_cursor, "_kmInternal");
      final int _cursorIndexOfOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "options");
      final int _cursorIndexOfPayTimeWait = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_time_wait");
      final int _cursorIndexOfPriceClient = CursorUtil.getColumnIndexOrThrow(_cursor, "price_client");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
      final int _cursorIndexOfRuntime = CursorUtil.getColumnIndexOrThrow(_cursor, "runtime");
      final int _cursorIndexOfStatusId = CursorUtil.getColumnIndexOrThrow(_cursor, "status_id");
      final int _cursorIndexOfTimeEndLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "time_end_local");
      final int _cursorIndexOfTimeStartLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "time_start_local");
      final int _cursorIndexOfTimeWhen = CursorUtil.getColumnIndexOrThrow(_cursor, "time_when");
      final int _cursorIndexOfTimeWhenLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "time_when_local");
      final int _cursorIndexOfReceipts = CursorUtil.getColumnIndexOrThrow(_cursor, "receipts");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final OrderFullInfo _result;
      // moveToFirst returns false for an empty result. When a row is found, it is mapped field by
      // field exactly as in getAll, including the converter calls and the 0/1 boolean rule.
      if(_cursor.moveToFirst()) {
        final List<AddressTo> _tmpAddressTo;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfAddressTo)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfAddressTo);
        }
        _tmpAddressTo = DataConverters.INSTANCE.fromStringListAddressTo(_tmp);
        final AddressFrom _tmpAddressFrom;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAddressFrom)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfAddressFrom);
        }
        _tmpAddressFrom = DataConverters.INSTANCE.fromStringAddressFrom(_tmp_1);
        final String _tmpCalculation;
        if (_cursor.isNull(_cursorIndexOfCalculation)) {
          _tmpCalculation = null;
        } else {
          _tmpCalculation = _cursor.getString(_cursorIndexOfCalculation);
        }
        final String _tmpCalculationId;
        if (_cursor.isNull(_cursorIndexOfCalculationId)) {
          _tmpCalculationId = null;
        } else {
          _tmpCalculationId = _cursor.getString(_cursorIndexOfCalculationId);
        }
        final String _tmpCalculationType;
        if (_cursor.isNull(_cursorIndexOfCalculationType)) {
          _tmpCalculationType = null;
        } else {
          _tmpCalculationType = _cursor.getString(_cursorIndexOfCalculationType);
        }
        final boolean _tmpChangeAddressAvailable;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfChangeAddressAvailable);
        _tmpChangeAddressAvailable = _tmp_2 != 0;
        final String _tmpClassAutoName;
        if (_cursor.isNull(_cursorIndexOfClassAutoName)) {
          _tmpClassAutoName = null;
        } else {
          _tmpClassAutoName = _cursor.getString(_cursorIndexOfClassAutoName);
        }
        final Driver _tmpDriver;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfDriver)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfDriver);
        }
        _tmpDriver = DataConverters.INSTANCE.fromStringDriver(_tmp_3);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpKmInternal;
        if (_cursor.isNull(_cursorIndexOfKmInternal)) {
          _tmpKmInternal = null;
        } else {
          _tmpKmInternal = _cursor.getString(_cursorIndexOfKmInternal);
        }
        final Options _tmpOptions;
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfOptions)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfOptions);
        }
        _tmpOptions = DataConverters.INSTANCE.fromStringOptions(_tmp_4);
        final String _tmpPayTimeWait;
        if (_cursor.isNull(_cursorIndexOfPayTimeWait)) {
          _tmpPayTimeWait = null;
        } else {
          _tmpPayTimeWait = _cursor.getString(_cursorIndexOfPayTimeWait);
        }
        final String _tmpPriceClient;
        if (_cursor.isNull(_cursorIndexOfPriceClient)) {
          _tmpPriceClient = null;
        } else {
          _tmpPriceClient = _cursor.getString(_cursorIndexOfPriceClient);
        }
        final Rating _tmpRating;
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfRating);
        }
        _tmpRating = DataConverters.INSTANCE.fromStringRating(_tmp_5);
        final String _tmpRuntime;
        if (_cursor.isNull(_cursorIndexOfRuntime)) {
          _tmpRuntime = null;
        } else {
          _tmpRuntime = _cursor.getString(_cursorIndexOfRuntime);
        }
        final String _tmpStatusId;
        if (_cursor.isNull(_cursorIndexOfStatusId)) {
          _tmpStatusId = null;
        } else {
          _tmpStatusId = _cursor.getString(_cursorIndexOfStatusId);
        }
        final String _tmpTimeEndLocal;
        if (_cursor.isNull(_cursorIndexOfTimeEndLocal)) {
          _tmpTimeEndLocal = null;
        } else {
          _tmpTimeEndLocal = _cursor.getString(_cursorIndexOfTimeEndLocal);
        }
        final String _tmpTimeStartLocal;
        if (_cursor.isNull(_cursorIndexOfTimeStartLocal)) {
          _tmpTimeStartLocal = null;
        } else {
          _tmpTimeStartLocal = _cursor.getString(_cursorIndexOfTimeStartLocal);
        }
        final String _tmpTimeWhen;
        if (_cursor.isNull(_cursorIndexOfTimeWhen)) {
          _tmpTimeWhen = null;
        } else {
          _tmpTimeWhen = _cursor.getString(_cursorIndexOfTimeWhen);
        }
        final String _tmpTimeWhenLocal;
        if (_cursor.isNull(_cursorIndexOfTimeWhenLocal)) {
          _tmpTimeWhenLocal = null;
        } else {
          _tmpTimeWhenLocal = _cursor.getString(_cursorIndexOfTimeWhenLocal);
        }
        final List<OrderReceipt> _tmpReceipts;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfReceipts)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfReceipts);
        }
        _tmpReceipts = DataConverters.INSTANCE.fromStringListOrderReceipt(_tmp_6);
        final String _tmpPrice;
        if (_cursor.isNull(_cursorIndexOfPrice)) {
          _tmpPrice = null;
        } else {
          _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
        }
        _result = new OrderFullInfo(_tmpAddressTo,_tmpAddressFrom,_tmpCalculation,_tmpCalculationId,_tmpCalculationType,_tmpChangeAddressAvailable,_tmpClassAutoName,_tmpDriver,_tmpId,_tmpKmInternal,_tmpOptions,_tmpPayTimeWait,_tmpPriceClient,_tmpRating,_tmpRuntime,_tmpStatusId,_tmpTimeEndLocal,_tmpTimeStartLocal,_tmpTimeWhen,_tmpTimeWhenLocal,_tmpReceipts,_tmpPrice);
      } else {
        // A missing id yields null rather than an exception, so callers must handle the null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The list overload runs the body declared in the OrdersDao interface itself, reached through
   * DefaultImpls. It passes this instance so that body can call back into this DAO's methods, and
   * the continuation so it can suspend.
   */
  @Override
  public Object insert(final List<OrderFullInfo> items, final Continuation<? super Unit> $completion) {
    return OrdersDao.DefaultImpls.insert(OrdersDao_Impl.this, items, $completion);
  }

  /**
   * Returns an empty list, so no converter instances have to be supplied to the database for this
   * DAO. DataConverters is reached directly through its INSTANCE field.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
