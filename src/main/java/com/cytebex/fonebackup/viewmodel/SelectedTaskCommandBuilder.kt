/*
 * Turns the view model's selected records into an ask-for-send command. Each selected record
 * becomes a resource entry tagged with a file-type code. Their sizes are summed, and an access key
 * is generated. The resulting entity is stored in the shared reference and also returned as a
 * success. The count, the total and the resource list are each read from model.selectedRecords in
 * separate passes, so they agree only if that list stays unchanged during the call.
 */
package com.cytebex.fonebackup.viewmodel

import com.cytebex.fonebackup.db.RecordDao
import com.cytebex.fonebackup.model.AMCommandType
import com.cytebex.fonebackup.model.AMFileModelType
import com.cytebex.fonebackup.model.DataWrap
import com.cytebex.fonebackup.model.OperaReceiveEntity
import com.cytebex.fonebackup.model.ReceiveEntity
import com.cytebex.fonebackup.model.ReceiveResourcesEntity
import com.cytebex.fonebackup.model.Record
import com.cytebex.fonebackup.utils.LogUtil
import com.cytebex.fonebackup.utils.MediaFile
import com.blankj.utilcode.util.DeviceUtils
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

class SelectedTaskCommandBuilder constructor(
    private val model: HomeViewModel,
    private val operaReceiveEntity: Ref.ObjectRef<OperaReceiveEntity>
) : suspend (RecordDao) -> DataWrap<OperaReceiveEntity> {
    override suspend fun invoke(dao: RecordDao): DataWrap<OperaReceiveEntity> {
        var i = 0
        LogUtil.e("进入selectedTaskJson database")
        val resources = arrayListOf<ReceiveResourcesEntity>()
        while (i < model.selectedRecords.size) {

            var type: Int = AMFileModelType.AMSanbox.value
            val isPhoto: Boolean = MediaFile.isImageFileType(model.selectedRecords.get(i).path)
            val isVideo: Boolean = MediaFile.isVideoFileType(model.selectedRecords.get(i).path)
            val isAudio: Boolean = MediaFile.isAudioFileType(model.selectedRecords.get(i).path)
            // Later checks overwrite earlier ones, so a record with isDirectory set, which is how
            // a contact is selected (see StorageDataSource), always gets the contact type whatever
            // its name; a path matching no check keeps the sandbox type.
            if (isPhoto) {
                type = AMFileModelType.AMAssetImage.value
            }
            if (isVideo) {
                type = AMFileModelType.AMMoive.value
            }
            if (isAudio) {
                type = AMFileModelType.AMMusic.value
            }
            if (model.selectedRecords.get(i).isDirectory) {
                type = AMFileModelType.AMContact.value
            }

            // Arguments are positional: the first two and the boolean are the same for every
            // entry, while the type, size, id as text, name and recordName come from the record.
            resources.add(
                ReceiveResourcesEntity(
                    null,
                    0,
                    type,
                    model.selectedRecords.get(i).size,
                    model.selectedRecords.get(i).id.toString(),
                    false,
                    model.selectedRecords.get(i).name,
                    model.selectedRecords.get(i).recordName
                )
            )
            i++
        }
        LogUtil.e("resources 添加完成")
        // Running total of all selected sizes. For example, records of 100 and 250 give 350.
        var size: Long = 0
        var j = 0
        while (j < model.selectedRecords.size) {
            size += model.selectedRecords.get(j).size
            j++
        }

        LogUtil.e("resources size 添加完成")
        // If generateUUID throws, the stack trace is printed and the entity is still built with
        // the key left at its initial value.
        var accessKey = ""
        try {
            accessKey = model.generateUUID()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Bundles the selection count, the summed size, the key, the resource list and the device
        // id from DeviceUtils.
        val receiveEntity = ReceiveEntity(
            model.selectedRecords.size, size,
            accessKey, resources, DeviceUtils.getUniqueDeviceId()
        )

        // Stores the command in the caller's reference before returning it, so both paths see the
        // same object.
        operaReceiveEntity.element = OperaReceiveEntity(
            receiveEntity,
            AMCommandType.AMCommandAskForSend.value
        )
        LogUtil.e("resources receiveEntity添加完成")
        Gson().toJson(operaReceiveEntity.element)
        return DataWrap.success(operaReceiveEntity.element)
    }

}
