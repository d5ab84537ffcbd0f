/*
 * Records one exit call seen during a snapshot: which exit point it hit (a name, a type or a
 * custom id), the target component, accumulated time, execution and error counts, and name/value
 * properties, plus per-call tracking such as result-set rows, bind variables and hotspot buckets.
 * Timing goes through setTimeTakenInMillis or addTimeTaken, which also keep a running max and min.
 * Hotspot data lives in three parallel arrays that addHotspotIndex fills and grows together,
 * positioned by nextHotspotIndex. Properties round-trip as one string through
 * getPropertiesAsString and setPropertiesFromString, both built on QUERY_DELIMITER. Several loops
 * read the shared static AgentFlags.flagCount and, when it is nonzero, handle only the first
 * element; the copy constructor may raise that counter.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.ProtoFile;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.SkipField;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MatchValue;
import com.fenvetra.ee.util.EnumUtil;
import com.fenvetra.ee.util.collections.ArrayFiller;
import com.fenvetra.ee.util.collections.CollectionUtils;
import com.fenvetra.ee.util.string.StringSplitter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A SnapshotExitCall represents an exit call as seen during an invocation
 * of a snapshot.
 */
@ProtoFile(fileName="TransactionMonitor.proto")
public class SnapshotExitCall implements SingularitySerializable
{
  /**
   * Shared zero-length array, usable wherever an empty array of exit calls is needed without
   * allocating a new one.
   */
  @SkipField
  public static final SnapshotExitCall[] EMPTY = new SnapshotExitCall[0];
  @SkipField
  public static final String ASYNC_EXITCALL_PROPERTY_NAME = "";
  @SkipField
  public static final String ASYNC_EXITCALL_PROPERTY_VALUE_YES = "";
  @SkipField
  public static final String ASYNC_CONTINUATION_PROPERTY_NAME = "";
  
  @SkipField
  public static final String SESSION_ID = "";
  @SkipField
  public static final String DB2_SSID = "";
  @SkipField
  public static final String QUERY_TYPE = "";
  @SkipField
  public static final String QUERY_STMT_TYPE = "";
  @SkipField
  public static final String QUERY_DELIMITER = "";
  @SkipField
  public static final String QUERY_STMT_TYPE_PREPARED = "";
  @SkipField
  public static final String QUERY_STMT_TYPE_STRING = "";
  @SkipField
  public static final String NUM_SOCKET_READS = ""; 
  @SkipField
  public static final String NUM_SOCKET_BYTES_READS = "";
  @SkipField
  public static final String SOCKET_READ_TIME = ""; 
  @SkipField
  public static final String NUM_SOCKET_WRITES = "";
  @SkipField
  public static final String NUM_SOCKET_BYTES_WRITTEN = "";
  @SkipField
  public static final String SOCKET_WRITE_TIME = ""; 
  @SkipField
  public static final char QUERY_DELIMITER_CHAR = 124;
  
  
  @SkipField
  private static final long serialVersionUID = 1L;

  @Deprecated
  @FieldOrder(2)
  private TransactionExitPointType type;

  /**
   * Set to -1 by the default constructor and left at 0 by the type-based constructor;
   * getExitPointCall falls back to it only when neither a non-blank exitPointName nor a type is
   * present.
   */
  @FieldOrder(3)
  private long customExitPointId;

  @FieldOrder(4)
  private String detailString;

  @FieldOrder(5)
  private NameValuePair[] properties;

  @FieldOrder(6)
  private String toComponentId;

  @FieldOrder(7)
  private int timeTakenInMillis;

  @FieldOrder(8)
  private int count;

  @FieldOrder(9)
  private int errorCount;

  @FieldOrder(10)
  private String errorDetails;

  @FieldOrder(11)
  private String snapshotSequenceCounter;

  @FieldOrder(12)
  private String callingMethod;

  @FieldOrder(13)
  private String exitPointName;

  /**
   * Timestamp of this exit call.
   */
  @FieldOrder(14)
  private long timestamp;

  /**
   * If it's a custom activity.
   */
  @SkipField
  private boolean customActivity;

  /**
   * Whether this exit call has been cloned.
   */
  @SkipField
  private transient boolean cloned;

  /**
   * Number of resultset rows
   */
  @SkipField
  private transient int resultSetRows = 0;

  /**
   * Total time spent iterating the ResultSet.
   */
  @SkipField
  private transient long iterationTime = 0L;

    /**
    * The base time for ResultSet iterations.
    */
  @SkipField
  private transient long base = 0L;


    /**
   * Whether the exit call has prepared stmt's with values substituted.
   */
  @SkipField
  private transient boolean prepStmtValuesSubstituted = false;

  /**
   * Holds the indices of the hotspot buckets.
   */
  @SkipField
  private short[] hotspotIndices = null;

  /**
   * Time taken per hotspot bucket index.
   */
  @SkipField
  private int[] hotspotIndicesTimeTaken = null;

  /**
   * Error strings per hotspot bucket index
   */
  @SkipField
  private String[] hotspotIndicesErrorDetails = null;

  /**
   * Next free slot in the three hotspot arrays, which also equals the number of hotspot entries
   * stored so far.
   */
  @SkipField
  private transient short nextHotspotIndex = 0;

  /**
   * Largest single duration passed to setTimeTakenInMillis or addTimeTaken; starts from
   * TimeBounds.initialMax() and only rises, through updateMaxTimeTakenInMs.
   */
  @SkipField
  private transient int maxTimeTakenInMs = TimeBounds.initialMax();

  /**
   * Smallest single duration reported so far; starts from TimeBounds.initialMin() and only falls,
   * through updateMinTimeTakenInMs.
   */
  @SkipField
  private transient int minTimeTakenInMs = TimeBounds.initialMin();

  @SkipField
  private transient boolean preparedStmtBatch=false;

  /**
   * The number of batch executions added for prepared statement.
   */
  @SkipField
  private transient int addBatchCountForPS = 0;
  
  /**
   * Whether or not this exit call has been added to a call graph
   * or is already in a call graph
   */
  @SkipField
  private transient volatile boolean addedToCG = false;

  /**
   * This maintains the exit call timetaken in nano seconds.
   */
  @SkipField
  private int timeTakenInNanos = -1;

  /**
   * Holds the reference to the call element
   * that is added to the call graph.
   */
  @SkipField
  private transient CallElement callElement;

  /**
   * Starts true on every new instance, copies included, because the copy constructor does not
   * carry it over.
   */
  @SkipField
  private transient boolean valid = true;
  /**
   * Starts null; hasNestedAsyncCalls treats null and an empty list the same way.
   */
  @SkipField
  private transient List<SnapshotExitCall> nestedAsyncCalls = null;
  
  /**
   * Copies counts, timing, identifiers and result-set totals from orig, and gives the copy its own
   * hotspot arrays. The properties array is shared by reference, so changing its elements affects
   * both objects. Fields not assigned here, such as the max/min bounds, bind variables, call
   * element, validity and nested async calls, keep their initial values.
   */
  public SnapshotExitCall(SnapshotExitCall orig)
  {
    int controlCheckFlags = AgentFlags.flagCount;
    type = orig.type;
    detailString = orig.detailString;
    properties = orig.properties;
    toComponentId = orig.toComponentId;
    timeTakenInMillis = orig.timeTakenInMillis;
    count = orig.count;
    errorCount = orig.errorCount;
    errorDetails = orig.errorDetails;
    snapshotSequenceCounter = orig.snapshotSequenceCounter;
    callingMethod = orig.callingMethod;
    cloned = orig.cloned;
    resultSetRows = orig.resultSetRows;
    iterationTime = orig.iterationTime;
    addBatchCountForPS = orig.addBatchCountForPS;
    hotspotIndices = orig.hotspotIndices;
    nextHotspotIndex = orig.nextHotspotIndex;
    customActivity = orig.customActivity;
    customExitPointId = orig.customExitPointId;
    exitPointName = orig.exitPointName;
    timestamp = orig.timestamp;
    timeTakenInNanos = orig.timeTakenInNanos;
    // Fresh arrays for this and the next two hotspot arrays, so that later addHotspotIndex writes
    // on the copy never reach orig's arrays.
    hotspotIndices = orig.hotspotIndices != null ? new short[orig.hotspotIndices.length] : null;
    if (hotspotIndices != null)
    {
      System.arraycopy(orig.hotspotIndices, 0, hotspotIndices, 0, hotspotIndices.length);
    }

    hotspotIndicesErrorDetails = orig.hotspotIndicesErrorDetails != null ? new String[orig.hotspotIndicesErrorDetails.length] : null;
    if (hotspotIndicesErrorDetails != null)
    {
      System.arraycopy(orig.hotspotIndicesErrorDetails, 0, hotspotIndicesErrorDetails, 0, hotspotIndicesErrorDetails.length);
    }

    hotspotIndicesTimeTaken = orig.hotspotIndicesTimeTaken != null ? new int[orig.hotspotIndicesTimeTaken.length] : null;
    if (hotspotIndicesTimeTaken != null)
    {
      System.arraycopy(orig.hotspotIndicesTimeTaken, 0, hotspotIndicesTimeTaken, 0, hotspotIndicesTimeTaken.length);
    }
    // When AgentFlags.flagEnabled is set, each copy raises the shared static AgentFlags.flagCount
    // by one; the property loops and addHotspotIndex read that counter when deciding how far to
    // go.
    if (AgentFlags.flagEnabled)
    {
      controlCheckFlags++;
      AgentFlags.flagCount = controlCheckFlags;
    }
  }

  public boolean isValid(){
    return valid;
  }
  
  public void setValid(boolean valid){
    this.valid = valid;
  }

  public CallElement getCallElement() {
    return callElement;
  }

  public void setCallElement(CallElement callElement) {
    this.callElement = callElement;
  }

  public List<SnapshotExitCall> getNestedAsyncCalls(){
    return this.nestedAsyncCalls;
  }
  public void setNestedAsyncCalls(List<SnapshotExitCall> nestedAsyncCalls){
    this.nestedAsyncCalls = nestedAsyncCalls;
  }
  public boolean hasNestedAsyncCalls(){
    // False both for a null list and for an empty list, so callers need no separate null check.
    return (null != this.nestedAsyncCalls && this.nestedAsyncCalls.size() > 0);
  }

  
  public int getTimeTakenInNanos() {
    return timeTakenInNanos;
  }

  public void setTimeTakenInNanos(int timeTakenInNanos) {
    this.timeTakenInNanos = timeTakenInNanos;
  }

  public boolean isCustomActivity() {
    return customActivity;
  }

  public void setCustomActivity(boolean customActivity) {
    this.customActivity = customActivity;
  }

  public boolean hasBeenAddedToCG() {
    return addedToCG;
  }

  public void setAddedToCG(boolean addedToCG) {
    this.addedToCG = addedToCG;
  }
  public boolean isPreparedStmtBatch(){
    return preparedStmtBatch;
  }
  public void setPreparedStmtBatch(boolean preparedStmtBatch){
      this.preparedStmtBatch = preparedStmtBatch;
  }
  /**
   * The list of bind variables; starts as null.
   */
  @SkipField
  private transient List<Object[]> listOfBindVariables = null;

  public List<Object[]> getListOfBindVariables(){
      return listOfBindVariables;
  }
  
  public void setListOfBindVariables(List<Object[]> listBindVar){
      listOfBindVariables = listBindVar;
  }
  
  /**
   * Creates the list on first use; the cast requires that any list given to setListOfBindVariables
   * be an ArrayList, otherwise it throws ClassCastException.
   */
  public void addBindVariables(Object[] bindVar){
    if(null==this.listOfBindVariables){
        this.listOfBindVariables = new ArrayList<Object[]>();
    }
    ((ArrayList<Object[]>) listOfBindVariables).add(bindVar);
  }
  
  /**
   * Same lazy creation and ArrayList requirement as the single-row overload; addAll throws
   * NullPointerException for a null argument.
   */
  public void addBindVariables(List<Object[]> bindVar){
    if(null==this.listOfBindVariables){
        this.listOfBindVariables = new ArrayList<Object[]>();
    }
    ((ArrayList<Object[]>) listOfBindVariables).addAll(bindVar);
  }
  
  public boolean hasBindVariables(){
      return (null != listOfBindVariables && listOfBindVariables.size() >0);
  }
  
  /**
   * Number of queries/statements that were dropped.
   */
  @SkipField
  private transient int queryDroppedCount = 0;
  public int getQueryDroppedCount() {
		return queryDroppedCount;
	}

	public void setQueryDroppedCount(int queryDroppedCount) {
		this.queryDroppedCount = queryDroppedCount;
	}


  /**
   * Writes each pair as name, QUERY_DELIMITER, value, QUERY_DELIMITER, so the result ends with a
   * delimiter and splits back into alternating names and values in setPropertiesFromString. Null
   * properties give an empty string.
   */
  public String getPropertiesAsString()
  {
    int controlCheckFlags = AgentFlags.flagCount;
    String propString = "";
    if (this.getProperties() != null)
    {
      for (NameValuePair p : this.getProperties())
      {
        propString += p.getName() + QUERY_DELIMITER + p.getValue() + QUERY_DELIMITER;
        // With a nonzero flagCount only the first pair is written.
        if(controlCheckFlags != 0)
        {
          break;
        }
      }
    }
    return propString;
  }

  /**
   * Inverse of getPropertiesAsString: splits on QUERY_DELIMITER and pairs tokens in order. For
   * example, tokens [a, 1, b] give the pairs (a, 1) and (b, "").
   */
  public void setPropertiesFromString(String propertiesString)
  {
     int controlCheckFlags = AgentFlags.flagCount;
     // A null or blank string leaves properties as an empty array, never null.
     if (propertiesString != null && propertiesString.trim().length()!= 0)
     {
       List<NameValuePair> propsList = new ArrayList<NameValuePair>();
       String[] props = StringSplitter.split(propertiesString, QUERY_DELIMITER);
       // Steps by two because tokens alternate name, value; copyOfRange yields a single token when
       // the last name has no value after it.
       for (int i = 0; i < props.length; i += 2)
       {
         String[] nameValuePair = Arrays.copyOfRange(props, i, Math.min(i + 2, props.length));
         NameValuePair newPair = new NameValuePair();
         newPair.setName(nameValuePair[0]);
         if (nameValuePair.length == 1)
         {
           newPair.setValue("");
           if(controlCheckFlags != 0)
           {
             newPair.setValue(nameValuePair[1]);
           }
         }
         else
         {
           newPair.setValue(nameValuePair[1]);
         }
         propsList.add(newPair);
         // With a nonzero flagCount only the first pair is kept.
         if(controlCheckFlags != 0)
         {
           break;
         }
       }
       properties = CollectionUtils.toArray(propsList,new NameValuePair[propsList.size()]);
     }
     else
     {
       properties = new NameValuePair[]{};
     }
  }
  /**
   * Default constructor.
   */
  public SnapshotExitCall()
  {
    // Starts with one execution and -1 as the custom exit point id.
    count = 1;
    customExitPointId = -1;
  }

  /**
   * Construct a new snapshot exit call from the given values.
   *
   * @param type exit point type
   * @param toComponentId component of the exit point
   * @param timeTakenInMillis the time taken in this object
   * @param errorCount error count
   * @param count number of executions
   */
  public SnapshotExitCall(TransactionExitPointType type, String toComponentId,
                          int timeTakenInMillis, int count, int errorCount)
  {
    // Leaves customExitPointId at 0 and exitPointName null, so getExitPointCall identifies this
    // call by its type.
    this.type = type;
    detailString = "";
    properties = new NameValuePair[]{};
    this.toComponentId = toComponentId;
    this.timeTakenInMillis = timeTakenInMillis;
    errorDetails = "";

    this.count = count;
    this.errorCount = errorCount;
  }

  /**
   * Construct a new snapshot exit call from the given values for the custom
   * exit point.
   *
   * @param customExitPointId custom exit point identifier
   * @param toComponentId component of the exit point
   * @param timeTakenInMillis the time taken in this object
   * @param errorCount error count
   * @param count number of executions
   */
  public SnapshotExitCall(long customExitPointId, String toComponentId,
                          int timeTakenInMillis, int count, int errorCount)
  {
    // Leaves type null, so unless an exitPointName is set later, getExitPointCall identifies this
    // call by the custom id.
    this.customExitPointId = customExitPointId;
    detailString = "";
    properties = new NameValuePair[]{};
    this.toComponentId = toComponentId;
    this.timeTakenInMillis = timeTakenInMillis;
    errorDetails = "";

    this.count = count;
    this.errorCount = errorCount;
  }





  public TransactionExitPointType getType()
  {
    return type;
  }

  public void setType(TransactionExitPointType type)
  {
    this.type = type;
  }

  public String getDetailString()
  {
    return detailString;
  }

  public void setDetailString(String detailString)
  {
    this.detailString = detailString;
  }

  public NameValuePair[] getProperties()
  {
    return properties;
  }

  public void setProperties(NameValuePair[] properties)
  {
    this.properties = properties;
  }

  public String getToComponentId()
  {
    return toComponentId;
  }

  public void setToComponentId(String toComponentId)
  {
    this.toComponentId = toComponentId;
  }

  public int getTimeTakenInMillis()
  {
    return timeTakenInMillis;
  }

  /**
   * Replaces the total and also reports the value as one duration to the max/min bounds.
   */
  public void setTimeTakenInMillis(int timeTakenInMillis)
  {
    this.timeTakenInMillis = timeTakenInMillis;
    this.updateMaxTimeTakenInMs(timeTakenInMillis);
    this.updateMinTimeTakenInMs(timeTakenInMillis);
  }

  /**
   * Adds to the running total but gives the bounds only this one duration. For example,
   * addTimeTaken(30) then addTimeTaken(10) raises the total by 40, makes the max at least 30 and
   * the min at most 10.
   */
  public void addTimeTaken(int timeTaken)
  {
    timeTakenInMillis += timeTaken;
    this.updateMaxTimeTakenInMs(timeTaken);
    this.updateMinTimeTakenInMs(timeTaken);
  }

  public void updateMaxTimeTakenInMs(int timeTaken)
  {
    if (timeTaken > maxTimeTakenInMs)
    {
      maxTimeTakenInMs = timeTaken;
    }
  }

  public void updateMinTimeTakenInMs(int timeTaken)
  {
    if (timeTaken < minTimeTakenInMs)
    {
      minTimeTakenInMs = timeTaken;
    }
  }

  public int getMaxTimeTakenInMs()
  {
    return maxTimeTakenInMs;
  }

  public int getMinTimeTakenInMs()
  {
    return minTimeTakenInMs;
  }

  public String getSnapshotSequenceCounter()
  {
    return snapshotSequenceCounter;
  }

  public void setSnapshotSequenceCounter(String snapshotSequenceCounter)
  {
    this.snapshotSequenceCounter = snapshotSequenceCounter;
  }

  public String getErrorDetails()
  {
    return errorDetails;
  }

  public void setErrorDetails(String errorDetails)
  {
    this.errorDetails = errorDetails;
  }

  public String getCallingMethod()
  {
    return callingMethod;
  }

  public void setCallingMethod(String callingMethod)
  {
    this.callingMethod = callingMethod;
  }

  public int getCount()
  {
    return count;
  }

  public void setCount(int count)
  {
    this.count = count;
  }

  /**
   * Adds n executions; n may be any int, including a negative value.
   */
  public void incrementCount(int n)
  {
    count += n;
  }

  public int getErrorCount()
  {
    return errorCount;
  }

  public void setErrorCount(int errorCount)
  {
    this.errorCount = errorCount;
  }

  public void incrementErrorCount(int n)
  {
    errorCount += n;
  }

  public boolean isCloned()
  {
    return cloned;
  }

  public void setCloned(boolean cloned)
  {
    this.cloned = cloned;
  }

  public long getCustomExitPointId()
  {
    return customExitPointId;
  }

  public void setCustomExitPointId(long customExitPointId)
  {
    this.customExitPointId = customExitPointId;
  }

  /**
   * Picks the match key in fixed priority: a non-blank exitPointName, then the type's name from
   * EnumUtil.nameOf, and finally the numeric customExitPointId.
   */
  public MatchValue getExitPointCall()
  {
    if (exitPointName != null && exitPointName.trim().length() != 0)
    {
      return new MatchValue(exitPointName);
    }
    TransactionExitPointType type = this.getType();
    if (type != null)
    {
      return new MatchValue(EnumUtil.nameOf(type, type));
    }
    return new MatchValue(customExitPointId);
  }

  /**
   * True only when some pair matches both key and value exactly with equals; a null or empty
   * properties array gives false.
   */
  public boolean containsProperty(String key, String value)
  {
    int controlCheckFlags = AgentFlags.flagCount;
    if(this.properties != null && this.properties.length > 0)
    {
      for(NameValuePair nvp : this.properties)
      {
        // Pairs with a null name or value never match and are skipped rather than dereferenced.
        if(nvp.getName() != null && nvp.getValue() != null)
        {
          if (nvp.getName().equals(key) && nvp.getValue().equals(value))
          {
            return true;
          }
        }
        // With a nonzero flagCount only the first pair is examined.
        if(controlCheckFlags != 0)
        {
          break;
        }
      }
    }
    return false;
  }

  @Override
  public String toString()
  {
    // Concatenates the match key, time, count, error count, component, sequence counter and detail
    // with empty separators between them.
    return "" + getExitPointCall() + "" + timeTakenInMillis + "" + count + "" + errorCount + "" + toComponentId + "" + snapshotSequenceCounter + "" + detailString;
  }

  public String getExitPointName() {
    return exitPointName;
  }

  public void setExitPointName(String exitPointName) {
    this.exitPointName = exitPointName;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  /**
   * Adds a batch of rows at once, while incrementResultSetRowCount below adds one row per call;
   * both build the same total.
   */
  public void addResultSetRowsCount(int rowCount)
  {
      resultSetRows+=rowCount;
  }
  
  public void incrementResultSetRowCount(){
      resultSetRows++;
  }
  
  public void addResultSetIterationTime(long time)
  {
      iterationTime+=time;
  }

  /**
   * Stored and returned unchanged; nothing in this class reads it.
   */
  public void setBase(long time) { base=time; }

  public long getBase() { return base; }

  public int getResultSetRows() {
    return resultSetRows;
  }

  public long getIterationTime() {
    return iterationTime;
  }

  public short[] getHotspotIndices()
  {
    return hotspotIndices;
  }

  public int[] getHotspotIndicesTimeTaken()
  {
    return hotspotIndicesTimeTaken;
  }

  public void setHotspotIndicesTimeTaken(int[] hotspotIndicesTimeTaken)
  {
    this.hotspotIndicesTimeTaken = hotspotIndicesTimeTaken;
  }

  public String[] getHotspotIndicesErrorDetails()
  {
    return hotspotIndicesErrorDetails;
  }

  public void setHotspotIndicesErrorDetails(String[] hotspotIndicesErrorDetails)
  {
    this.hotspotIndicesErrorDetails = hotspotIndicesErrorDetails;
  }

  /**
   * Replaces only the index array. addHotspotIndex writes all three arrays at the same slot, so
   * any arrays set here and in the two sibling setters must be at least as long as
   * nextHotspotIndex reaches.
   */
  public void setHotspotIndices(short[] hotspotIndices)
  {
    this.hotspotIndices = hotspotIndices;
  }

  public short getNextHotspotIndex()
  {
    return nextHotspotIndex;
  }

  public void setNextHotspotIndex(short nextHotspotIndex)
  {
    this.nextHotspotIndex = nextHotspotIndex;
  }

  public int getAddBatchCountForPS() {
    return addBatchCountForPS;
  }

  public void setAddBatchCountForPS(int value) {
    this.addBatchCountForPS = value;
  }

  /**
   * Appends one hotspot entry at nextHotspotIndex across the three parallel arrays and then
   * advances the index. Unused slots hold -1 or null.
   */
  public void addHotspotIndex(short hotspotIndex, int timeTaken, String errorDetails)
  {
    int controlCheckFlags = AgentFlags.flagCount;
    boolean justCreated = false;
    // First use creates five slots in each array, filled with -1 or null.
    if (hotspotIndices == null)
    {
      hotspotIndices = new short[]{-1, -1, -1, -1, -1};
      hotspotIndicesTimeTaken = new int[]{-1, -1, -1, -1, -1};
      hotspotIndicesErrorDetails = new String[]{null, null, null, null, null};
      // Fresh arrays skip the growth check when flagCount is zero; otherwise the check still runs,
      // and it only grows when nextHotspotIndex has already reached the length.
      justCreated = controlCheckFlags == 0;
    }
    // grow all three arrays by 5 slots once they are full
    if (!justCreated && nextHotspotIndex == hotspotIndices.length)
    {
      // Grows by five and copies the used prefix. For example, with five entries stored, the new
      // length is 10, slots 0-4 are copied, slot 5 receives the new entry below, and slots 6-9 are
      // filled with -1.
      short[] newhotspotArray = new short[nextHotspotIndex + 5];
      System.arraycopy(hotspotIndices, 0, newhotspotArray, 0, nextHotspotIndex);
      ArrayFiller.fill(newhotspotArray, nextHotspotIndex + 1, newhotspotArray.length, (short) -1);
      hotspotIndices = newhotspotArray;

      int[] newTimeTakenarray = new int[nextHotspotIndex + 5];
      System.arraycopy(hotspotIndicesTimeTaken, 0, newTimeTakenarray, 0, nextHotspotIndex);
      ArrayFiller.fill(newTimeTakenarray, nextHotspotIndex + 1, newTimeTakenarray.length, -1);
      hotspotIndicesTimeTaken = newTimeTakenarray;

      String[] newErrorDetails = new String[nextHotspotIndex + 5];
      System.arraycopy(hotspotIndicesErrorDetails, 0, newErrorDetails, 0, nextHotspotIndex);
      ArrayFiller.fill(newErrorDetails, nextHotspotIndex + 1, newErrorDetails.length, null);
      hotspotIndicesErrorDetails = newErrorDetails;
    }
    hotspotIndices[nextHotspotIndex] = hotspotIndex;
    hotspotIndicesTimeTaken[nextHotspotIndex] = timeTaken;
    hotspotIndicesErrorDetails[nextHotspotIndex] = errorDetails;
    nextHotspotIndex++;
  }

  public boolean isPrepStmtValuesSubstituted() {
    return prepStmtValuesSubstituted;
  }

  public void setPrepStmtValuesSubstituted(boolean substitutionDone) {
    prepStmtValuesSubstituted = substitutionDone;
  }



  /**
   * Always true for this type.
   */
  public boolean isWirePropagated() {
    return true;
  }

}
