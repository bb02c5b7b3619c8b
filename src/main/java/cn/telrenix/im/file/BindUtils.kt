/*
 * Maps a file-type string to one bubble background and one icon, so every file row shows its type
 * the same way.
 */
package cn.telrenix.im.file

import android.widget.FrameLayout
import android.widget.ImageView

class BindUtils {
    companion object {
        /**
         * 绑定图标
         */
        fun bindFileTypeView(fileTYpe:String, fryFileType: FrameLayout, ivFileType: ImageView) {
            // Matching is exact and case-sensitive, so "DOC" or "Pdf" fall through to the unknown
            // styling.
            when(fileTYpe){
                "doc" -> {
                    fryFileType.setBackgroundResource(R.drawable.round_file_type_word)
                    ivFileType.setImageResource(R.mipmap.file_type_word)
                }
                "docx" -> {
                    fryFileType.setBackgroundResource(R.drawable.round_file_type_word)
                    ivFileType.setImageResource(R.mipmap.file_type_word)
                }
                "word" -> {
                    fryFileType.setBackgroundResource(R.drawable.round_file_type_word)
                    ivFileType.setImageResource(R.mipmap.file_type_word)
                }
                "txt" -> {
                    fryFileType.setBackgroundResource(R.drawable.round_file_type_txt)
                    ivFileType.setImageResource(R.mipmap.file_type_txt)
                }
                "xls" -> {
                    fryFileType.setBackgroundResource(R.drawable.round_file_type_xls)
                    ivFileType.setImageResource(R.mipmap.file_type_xls)
                }
                "xlsx" -> {
                    fryFileType.setBackgroundResource(R.drawable.round_file_type_xlsx)
                    ivFileType.setImageResource(R.mipmap.file_type_xlsx)
                }
                "pptx" -> {
                    fryFileType.setBackgroundResource(R.drawable.round_file_type_ppt)
                    ivFileType.setImageResource(R.mipmap.file_type_ppt)
                }
                "apk" -> {
                    fryFileType.setBackgroundResource(R.drawable.round_file_type_apk)
                    ivFileType.setImageResource(R.mipmap.file_type_apk)
                }
                else -> {
                    fryFileType.setBackgroundResource(R.drawable.round_file_type_unknown)
                    ivFileType.setImageResource(R.mipmap.file_type_unknown)
                }

            }
        }
    }
}
