/*
 * Stores banned words in a character trie and masks them in text. filter tries each start position
 * in turn and follows the trie for as long as the text matches. It replaces the longest banned
 * word found there with asterisks and then skips past it. Matching is exact per character, so case
 * and other variants are separate words.
 */
package com.chat.uikit.message;

import java.util.HashMap;
import java.util.Map;

public class ProhibitWordTrie {

    private TrieNode root;

    public ProhibitWordTrie() {
        this.root = new TrieNode();
    }

    // 添加禁词到Trie中
    public void addWord(String word) {
        if (word == null || word.isEmpty()) return;

        TrieNode node = root;
        for (char c : word.toCharArray()) {
            node.children.putIfAbsent(c, new TrieNode());
            node = node.children.get(c);
        }
        node.isEnd = true;  // 标记为禁词的结尾
    }

    // 过滤文本中的禁词，将其替换为 ***
    public String filter(String text) {
        if (text == null || text.isEmpty()) return text;

        StringBuilder result = new StringBuilder(text);
        int i = 0;

        while (i < result.length()) {
            TrieNode node = root;
            int j = i, end = -1;

            // 查找最长的禁词
            while (j < result.length()) {
                char c = result.charAt(j);
                node = node.children.get(c);
                if (node == null) break;  // 如果当前字符不在Trie中，跳出
                if (node.isEnd) {
                    // This keeps updating as the walk goes on. With the words "ab" and "abc", the
                    // text "abcd" gets "abc" masked, which is the longest match from this start.
                    end = j;  // 记录找到的禁词结束位置
                }
                j++;
            }

            // 如果找到禁词，替换成星号
            if (end != -1) {
                for (int k = i; k <= end; k++) {
                    result.setCharAt(k, '*');
                }
                // Masked characters are not scanned again, so a word that starts inside a masked
                // span is not checked on its own.
                i = end + 1;  // 跳过已替换的禁词
            } else {
                i++;  // 如果没找到禁词，继续向后移动
            }
        }
        return result.toString();
    }

    // 判断文本是否为禁词
    private boolean isProhibitWord(String word) {
        TrieNode node = root;
        for (char c : word.toCharArray()) {
            node = node.children.get(c);
            if (node == null) return false;
        }
        return node.isEnd;
    }

    // Trie树的节点
    class TrieNode {
        Map<Character, TrieNode> children = new HashMap<>();
        boolean isEnd;

        public TrieNode() {
            this.isEnd = false;
        }
    }
}
