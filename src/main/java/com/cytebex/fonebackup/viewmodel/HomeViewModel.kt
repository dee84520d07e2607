package com.cytebex.fonebackup.viewmodel

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.cytebex.fonebackup.model.OperaReceiveEntity
import com.cytebex.fonebackup.model.PhotoType
import com.cytebex.fonebackup.model.Record
import com.cytebex.fonebackup.repository.DataBaseDataSource
import com.cytebex.fonebackup.repository.StorageDataSource
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID
import kotlin.jvm.internal.Ref

/**
 * Shared by the transfer pages of TabActivity: the loaded media (kind 0 photo, 1 music, 2 video,
 * 3 contact), the file browser's path, and the records selected for sending.
 */
class HomeViewModel : AppViewModel() {
    private var storage = StorageDataSource()
    private val database by lazy { DataBaseDataSource() }
    private val locations = sortedMapOf<Int, List<Record>>()
    private val paths = ArrayList<File>()

    /** Every loaded record of every kind; each page filters out its own kind. */
    val records: List<Record> get() = locations.values.flatten()
    val recordsPhotoType = ArrayList<PhotoType>()
    val selectedRecords = ArrayList<Record>()
    val selectedLiveData = MutableLiveData<List<Record>>()
    val currentPositionLiveData = MutableLiveData<Int?>()
    val pathRecordLiveData = MutableLiveData<List<Record>?>()
    var currentPath: File? = null

    fun setDataSource(dataSource: StorageDataSource) {
        storage = dataSource
    }

    /**
     * Reloads the records of kind in the background, then posts kind on "fetch" so the page
     * rebuilds its list.
     */
    fun updateLocations(fragment: Fragment, kind: Int) {
        val context = fragment.context?.applicationContext ?: return
        val source = storage
        GlobalScope.launch(Dispatchers.IO) {
            val list = source.fetch(context, kind).sortedWith(RecordDateDescendingComparator())
            withContext(Dispatchers.Main) {
                locations[kind] = list
                if (kind == 0) {
                    recordsPhotoType.clear()
                    list.groupBy { File(it.path).parentFile?.name.orEmpty() }.forEach { (name, photos) ->
                        recordsPhotoType.add(PhotoType(name, photos.size, ArrayList(photos)))
                    }
                }
                LiveEventBus.get("fetch", Int::class.java).post(kind)
            }
        }
    }

    /**
     * Opens the folder path one level deeper, or without a path goes back to the folder at
     * currentPosition (0 is the storage root). Emits the folder's visible files, folders first
     * (a selected file as its selected record), then its depth.
     */
    fun updatePath(context: Context?, path: String? = null, currentPosition: Int = -1) {
        if (path != null) {
            paths.add(File(path))
        } else {
            if (paths.isEmpty()) paths.add(Environment.getExternalStorageDirectory())
            while (paths.size > 1 && paths.size > currentPosition + 1) paths.removeAt(paths.size - 1)
        }
        val dir = paths.last()
        val position = paths.size - 1
        currentPath = dir
        val source = storage
        GlobalScope.launch(Dispatchers.IO) {
            val list = source.files(context, dir)
                .sortedWith(SortByComparator<Record> { it?.isDirectory != true }.then(RecordNameAscendingComparator()))
            withContext(Dispatchers.Main) {
                pathRecordLiveData.value = list.map { r -> selectedRecords.firstOrNull { it.path == r.path } ?: r }
                currentPositionLiveData.value = position
            }
        }
    }

    /** Received records stored in the database. */
    suspend fun records(context: Context?): List<Record> {
        val result = Ref.ObjectRef<List<Record>>()
        result.element = emptyList()
        database.recordDao(context, ReceivedRecordsQuery(result))
        return result.element
    }

    /** The ask-for-send command listing every selected record, or null if it could not be built. */
    suspend fun selectedTaskJson(context: Context?): OperaReceiveEntity? {
        val result = Ref.ObjectRef<OperaReceiveEntity>()
        database.recordDao(context, SelectedTaskCommandBuilder(this, result))
        return result.element
    }

    fun generateUUID(): String = UUID.randomUUID().toString()

    /** Opens this app's system settings; the fragment gets onActivityResult(200) on return. */
    fun openSetting(fragment: Fragment) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", fragment.requireContext().packageName, null)
        fragment.startActivityForResult(intent, 200)
    }

    /** State 1 is selected; any other state becomes selected, 1 becomes 0. */
    fun toggleState(record: Record) {
        if (record.state == 1) {
            record.state = 0
            selectedRecords.remove(record)
        } else {
            record.state = 1
            if (!selectedRecords.contains(record)) selectedRecords.add(record)
        }
        selectedLiveData.value = selectedRecords
    }

    /** Selects every photo of type, or clears them all when type was selected. */
    fun toggleStates(type: PhotoType) {
        val select = type.state == 0
        type.state = if (select) 1 else 0
        type.recordList.filter { (it.state == 1) != select }.forEach { toggleState(it) }
    }

    fun togglePosState(record: Record, type: PhotoType) {
        toggleState(record)
        type.state = if (type.recordList.all { it.state == 1 }) 1 else 0
    }
}
