/*
 * Lets the user choose an app language through two separate controls and then ends the process
 * once the choice is stored. A RecyclerView fed by MyAdapter lists eight language names, and the
 * set button saves the adapter's selected position as languageIndex. That index is then translated
 * into baseConfig.useEnglish plus seven SpUtil booleans. A RadioGroup writes the same useEnglish
 * value and booleans directly from the checked button's id. Both paths run on the main dispatcher,
 * wait 500 ms and call exitProcess(0), so the stored values are what the next launch reads.
 */
package com.cytebex.fonebackup.ui.activity

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.adapter.MyAdapter
import com.cytebex.fonebackup.base.BaseActivity
import com.cytebex.fonebackup.model.MyModel
import com.cytebex.fonebackup.utils.LogUtil
import com.cytebex.fonebackup.utils.SpUtil
import com.simplemobiletools.commons.extensions.baseConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.system.exitProcess

class LanguageActivity : BaseActivity() {
    /**
     * Assigned in initView and read only inside the set button's click listener, so it must be
     * assigned before that button is tapped.
     */
    private lateinit var adapter: MyAdapter

    override fun initLayout(): Int {
        return R.layout.activity_language
    }

    override fun initView() {
        // The list order fixes the index that the set button later branches on: 0 is Simplified
        // Chinese, 1 English, 2 Deutsch, 3 Traditional Chinese, 4 Japanese, 5 French, 6 Italian
        // and 7 Spanish. Reordering this list without changing the branches would store the wrong
        // flag, for example Deutsch at index 2 would no longer map to isDE.
        val dataList = listOf(
            MyModel("简体中文"),
            MyModel("English"),
            MyModel("Deutsch"),
            MyModel("繁體中文"),
            MyModel("日本語"),
            MyModel("Français"),
            MyModel("Italiano"),
            MyModel("Español")
        )

        val recyclerView: RecyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = MyAdapter(dataList)
        recyclerView.adapter = adapter
    }

    override fun initData() {
        findViewById<RelativeLayout>(R.id.rl_back).setOnClickListener() {
            finish()
        }
        findViewById<TextView>(R.id.tv_language_set).setOnClickListener{
            // The position is written first, and every branch below reads it back from SpUtil
            // rather than from the adapter.
            SpUtil.setInt("languageIndex", adapter.selectedPosition)
            LogUtil.e("SpUtil.getInt(\"languageIndex\")"+SpUtil.getInt("languageIndex"))
            // The coroutine is launched in GlobalScope, so it is not tied to this activity's
            // lifecycle. It switches to the main thread before touching baseConfig and waiting.
            GlobalScope.async{
                withContext(Dispatchers.Main) {
                    // Each of the eight checks tests a different value, so an index from 0 to 7
                    // matches exactly one branch. Any other value changes no setting, yet the
                    // delay and exit below still run.
                    if(SpUtil.getInt("languageIndex")==2){
                        // Every non-English branch turns useEnglish off and sets only its own
                        // flag, so at most one of the seven flags is left true.
                        this@LanguageActivity.baseConfig.useEnglish =false
                        SpUtil.setBoolean("isDE",true)
                        LogUtil.e("DE")

                        SpUtil.setBoolean("isES",false)
                        SpUtil.setBoolean("isFR",false)
                        SpUtil.setBoolean("isIT",false)
                        SpUtil.setBoolean("isJP",false)
                        SpUtil.setBoolean("isZH",false)
                        SpUtil.setBoolean("isTW",false)
                    }

                    // Index 7 is Español, so only isES is set.
                    if(SpUtil.getInt("languageIndex")==7){
                        this@LanguageActivity.baseConfig.useEnglish =false

                        SpUtil.setBoolean("isDE",false)
                        SpUtil.setBoolean("isES",true)
                        SpUtil.setBoolean("isFR",false)
                        SpUtil.setBoolean("isIT",false)
                        SpUtil.setBoolean("isJP",false)
                        SpUtil.setBoolean("isZH",false)
                        SpUtil.setBoolean("isTW",false)
                    }
                    if(SpUtil.getInt("languageIndex")==5){
                        this@LanguageActivity.baseConfig.useEnglish =false

                        SpUtil.setBoolean("isDE",false)
                        SpUtil.setBoolean("isES",false)
                        SpUtil.setBoolean("isFR",true)
                        SpUtil.setBoolean("isIT",false)
                        SpUtil.setBoolean("isJP",false)
                        SpUtil.setBoolean("isZH",false)
                        SpUtil.setBoolean("isTW",false)
                    }
                    if(SpUtil.getInt("languageIndex")==6){
                        this@LanguageActivity.baseConfig.useEnglish =false

                        SpUtil.setBoolean("isDE",false)
                        SpUtil.setBoolean("isES",false)
                        SpUtil.setBoolean("isFR",false)
                        SpUtil.setBoolean("isIT",true)
                        SpUtil.setBoolean("isJP",false)
                        SpUtil.setBoolean("isZH",false)
                        SpUtil.setBoolean("isTW",false)
                    }
                    if(SpUtil.getInt("languageIndex")==4){
                        this@LanguageActivity.baseConfig.useEnglish =false

                        SpUtil.setBoolean("isDE",false)
                        SpUtil.setBoolean("isES",false)
                        SpUtil.setBoolean("isFR",false)
                        SpUtil.setBoolean("isIT",false)
                        SpUtil.setBoolean("isJP",true)
                        SpUtil.setBoolean("isZH",false)
                        SpUtil.setBoolean("isTW",false)
                    }
                    // Index 3 is Traditional Chinese, which is stored under isTW.
                    if(SpUtil.getInt("languageIndex")==3){
                        this@LanguageActivity.baseConfig.useEnglish =false

                        SpUtil.setBoolean("isDE",false)
                        SpUtil.setBoolean("isES",false)
                        SpUtil.setBoolean("isFR",false)
                        SpUtil.setBoolean("isIT",false)
                        SpUtil.setBoolean("isJP",false)
                        SpUtil.setBoolean("isZH",false)
                        SpUtil.setBoolean("isTW",true)
                    }
                    // Index 0 is Simplified Chinese, which is stored under isZH.
                    if(SpUtil.getInt("languageIndex")==0){
                        this@LanguageActivity.baseConfig.useEnglish =false
                        SpUtil.setBoolean("isDE",false)
                        SpUtil.setBoolean("isES",false)
                        SpUtil.setBoolean("isFR",false)
                        SpUtil.setBoolean("isIT",false)
                        SpUtil.setBoolean("isJP",false)
                        SpUtil.setBoolean("isZH",true)
                        SpUtil.setBoolean("isTW",false)
                    }
                    // English has no flag of its own. It is represented by useEnglish being true
                    // while all seven flags are false.
                    if(SpUtil.getInt("languageIndex")==1){
                        this@LanguageActivity.baseConfig.useEnglish =true
                        SpUtil.setBoolean("isDE",false)
                        SpUtil.setBoolean("isES",false)
                        SpUtil.setBoolean("isFR",false)
                        SpUtil.setBoolean("isIT",false)
                        SpUtil.setBoolean("isJP",false)
                        SpUtil.setBoolean("isZH",false)
                        SpUtil.setBoolean("isTW",false)
                    }
                    // delay suspends the coroutine without blocking the main thread. Once the
                    // delay ends, the process is terminated rather than the activity simply being
                    // finished.
                    delay(500)
                    exitProcess(0)

                }
            }

        }
        // Restores the radio buttons from stored state. English is read from baseConfig, while
        // every other language is read from its SpUtil flag.
        val isUseEnglishLanguage = baseConfig.useEnglish
        findViewById<RadioButton>(R.id.radio_button1).isChecked = isUseEnglishLanguage
        findViewById<RadioButton>(R.id.radio_button2).isChecked = SpUtil.getBoolean("isZH")
        findViewById<RadioButton>(R.id.radio_button3).isChecked = SpUtil.getBoolean("isTW")
        findViewById<RadioButton>(R.id.radio_button4).isChecked = SpUtil.getBoolean("isDE")
        findViewById<RadioButton>(R.id.radio_button5).isChecked = SpUtil.getBoolean("isES")
        findViewById<RadioButton>(R.id.radio_button6).isChecked = SpUtil.getBoolean("isFR")
        findViewById<RadioButton>(R.id.radio_button7).isChecked = SpUtil.getBoolean("isIT")
        findViewById<RadioButton>(R.id.radio_button8).isChecked = SpUtil.getBoolean("isJP")


        // The listener is attached only after the buttons above are pre-checked, so restoring the
        // saved state does not trigger a save and exit.
        val radioGroup = findViewById<RadioGroup>(R.id.radio_group)
        radioGroup.setOnCheckedChangeListener { group, checkedId ->

            GlobalScope.async{
                withContext(Dispatchers.Main) {
                    // The checked button's visible text decides the English case. The button id
                    // decides which flag is set in the non-English case.
                    val selectedRadioButton = findViewById<RadioButton>(checkedId)
                    val selectedOption = selectedRadioButton.text.toString()
                    // "English" sets useEnglish and clears every flag; any other button turns
                    // useEnglish off and sets its own flag alone, then the process ends.
                    if(selectedOption.equals("English")){
                        // Inside this branch the comparison is always true, so useEnglish becomes
                        // true.
                        this@LanguageActivity.baseConfig.useEnglish = selectedOption == "English"
                        SpUtil.setBoolean("isDE",false)
                        LogUtil.e("DE")

                        SpUtil.setBoolean("isES",false)
                        SpUtil.setBoolean("isFR",false)
                        SpUtil.setBoolean("isIT",false)
                        SpUtil.setBoolean("isJP",false)
                        SpUtil.setBoolean("isZH",false)
                        SpUtil.setBoolean("isTW",false)
                    } else {
                        this@LanguageActivity.baseConfig.useEnglish = false
                        // Writes all seven flags in one pass, setting true only where the id
                        // equals checkedId. For example, checking radio_button5 stores isES as
                        // true and the other six as false.
                        mapOf(R.id.radio_button2 to "isZH", R.id.radio_button3 to "isTW", R.id.radio_button4 to "isDE", R.id.radio_button5 to "isES",
                            R.id.radio_button6 to "isFR", R.id.radio_button7 to "isIT", R.id.radio_button8 to "isJP")
                            .forEach { (id, flag) -> SpUtil.setBoolean(flag, id == checkedId) }
                    }
                    LogUtil.e("DE" )

                    // Waits and exits in the same way as the set button path.
                    delay(500)
                    exitProcess(0)

                }
            }

        }

    }


    /**
     * Click handling for this screen is done through the individual listeners in initData, so this
     * override has no body.
     */
    override fun onClick(p0: View?) {

    }


}
